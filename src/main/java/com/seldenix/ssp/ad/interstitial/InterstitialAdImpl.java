package com.seldenix.ssp.ad.interstitial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.bean.SixElement;
import com.seldenix.ssp.ad.download.DownloadTask;
import com.seldenix.ssp.ad.download.FileDownloader;
import com.seldenix.ssp.ad.download.ImageLoader;
import com.seldenix.ssp.ad.manager.AdLoadCallback;
import com.seldenix.ssp.ad.shake.ProgressTimer;
import com.seldenix.ssp.ad.shake.SixElementClickHelper;
import com.seldenix.ssp.ad.utils.ApkInstaller;
import com.seldenix.ssp.ad.utils.AppContextUtils;
import com.seldenix.ssp.ad.utils.TaskExecutor;
import com.seldenix.ssp.ad.video.VideoController;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The interstitial ad: loads the ad's image (a video ad needs none), hands an InterstitialAdHolder to
 * the load listener, and shows the ad in a dialog that closes on its close control or by itself
 * autoCloseTime seconds after it shows. An app-download ad also shows the app's icon, its six-element
 * links and a button that downloads the app and then installs it.
 */
public class InterstitialAdImpl extends InterstitialAdLoader {
    /**
     * Load failure code of an ad whose image could not be fetched.
     */
    private static final String CODE_IMAGE_FAIL = "40005";
    /**
     * onAdError code of a video that can't be played.
     */
    private static final int CODE_VIDEO_ERROR = 40006;

    /**
     * The requested orientation of the top activity before the ad locked it; restored on dismiss.
     */
    int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * The holder's interaction listener, taken when the ad shows.
     */
    SAInterstitialAdInteractionListener showListener;
    SixElement sixElement;
    ImageView appIconView;
    /**
     * 0 not started, 2 downloading, 1 finished (the action button installs).
     */
    int downloadStatus;
    ProgressBar progressBar;
    /**
     * In landscape the action button is narrow and shows short texts.
     */
    boolean compactMode;
    TextView actionButton;
    /**
     * Nothing pauses a download here, so it stays false.
     */
    boolean paused;

    private InterstitialAdHolder holder;
    private Bitmap image;
    private InterstitialAdImplDialog dialog;
    private VideoController video;
    private ProgressTimer closeTimer;
    private final InterstitialAdImplDownloadHandler downloadHandler = new InterstitialAdImplDownloadHandler(this, Looper.getMainLooper());

    public InterstitialAdImpl(WeakReference<Activity> reference, String appId, String posId, SAAllianceAdParams adParams,
                              SAInterstitialAdLoadListener adLoadListener, AdLoadCallback adLoadCallback) {
        super(reference, appId, posId, adParams, adLoadListener, adLoadCallback);
    }

    /**
     * Fetches the ad's image; a video ad is ready at once.
     */
    @Override
    protected void onAdLoaded(List<SAAllianceAdData> ads) {
        // This is taken before the branch, so a video ad keeps its six elements too.
        sixElement = adInfo.sixElement;
        // A video ad has no image to fetch, so its holder gets a null bitmap.
        if (!TextUtils.isEmpty(adInfo.videoUrl)) {
            onMaterialReady(null);
            return;
        }
        ImageLoader.load(adInfo.imageUrl, new ImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                onMaterialReady(bitmap);
            }

            @Override
            public void onFailure(String url, Exception exception) {
                // onMaterialReady never runs on this path, so holder stays null and onShow does
                // nothing.
                reportLoadError("interstitial image", CODE_IMAGE_FAIL, exception.getMessage());
            }
        });
    }

    private void onMaterialReady(Bitmap bitmap) {
        image = bitmap;
        holder = new InterstitialAdHolder(bitmap, this);
        holder.ecpm = adInfo.ecpm;
        // onResourceLoad is told before the holder is handed over.
        loadListener.onResourceLoad();
        loadListener.onInterstitialAdLoad(holder);
    }

    /**
     * Opens the ad's dialog on the main thread; does nothing before the ad is loaded or while it shows.
     */
    @Override
    public void onShow(Activity activity) {
        TaskExecutor.getInstance().handler.post(() -> {
            // dismiss() leaves dialog set, so after the first show this stays a no-op; only
            // release() clears it.
            if (holder == null || dialog != null || activity == null) {
                return;
            }
            synchronized (InterstitialAdBase.lock) {
                // The listener is taken once per show, so a listener set on the holder later does
                // not reach this show.
                showListener = holder.interactionListener;
            }
            // This is set before createContent, whose action button text depends on it.
            compactMode = ApkInstaller.isLandscape(activity);
            dialog = new InterstitialAdImplDialog(this, activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(d -> {
                // Orientation is restored on whatever activity is on top at dismiss time, which
                // need not be the one the ad locked.
                Activity top = AppContextUtils.getTopActivity();
                if (top != null) {
                    top.setRequestedOrientation(originalOrientation);
                }
            });
            View content = createContent(activity);
            // The listener is added before setContentView, so showing the dialog triggers the show
            // reporting and the orientation lock.
            content.addOnAttachStateChangeListener(new InterstitialAdImplAttachListener(this));
            dialog.setContentView(content);
            dialog.show();
        });
    }

    private View createContent(Activity activity) {
        // Density is rounded to whole pixels per dp: 2.75 gives 3, so the 300 dp video is 900 px
        // wide.
        int dp = Math.round(activity.getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);

        FrameLayout media = new FrameLayout(activity);
        // Taps anywhere on the image or video count as ad clicks.
        media.setOnClickListener(v -> onAdClick());
        if (!TextUtils.isEmpty(adInfo.videoUrl)) {
            video = new VideoController(activity, adInfo.videoUrl, new VideoController.PlayListener() {
                @Override
                public void onPlayEnd() {
                }

                @Override
                public void onPlayError() {
                    if (showListener != null) {
                        showListener.onAdError(CODE_VIDEO_ERROR, "video can't be played: " + adInfo.videoUrl);
                    }
                }
            });
            video.setVolumeChangeListener(new InterstitialAdImplVolumeListener(this));
            // The video gets a fixed 300 by 200 dp box, whatever its own size.
            media.addView(video.view, new FrameLayout.LayoutParams(300 * dp, 200 * dp));
            TextView mute = new TextView(activity);
            mute.setText("静音");
            mute.setContentDescription("静音");
            mute.setOnClickListener(v -> video.toggleMute());
            media.addView(mute, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        } else {
            ImageView imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(image);
            media.addView(imageView);
        }
        column.addView(media);

        if (adInfo.interactionType == SAAllianceAdData.INTERACTION_DOWNLOAD) {
            column.addView(createDownloadBar(activity, dp));
        }

        FrameLayout root = new FrameLayout(activity);
        root.addView(column);
        // The close control is added after the column, so it is drawn on top of the media.
        TextView close = new TextView(activity);
        close.setText("×");
        close.setContentDescription("关闭");
        close.setPadding(8 * dp, 0, 8 * dp, 0);
        close.setOnClickListener(v -> dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    /**
     * The app's icon, its name with the six-element links, and the action button over its progress bar.
     */
    private View createDownloadBar(Activity activity, int dp) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        appIconView = new ImageView(activity);
        bar.addView(appIconView, new LinearLayout.LayoutParams(40 * dp, 40 * dp));
        // Without an icon URL the 40 dp icon view stays empty.
        if (!TextUtils.isEmpty(adInfo.iconUrl)) {
            ImageLoader.load(adInfo.iconUrl, new InterstitialAdImplIconListener(this));
        }
        // The links appear only when the ad carries six elements.
        if (sixElement != null) {
            bar.addView(SixElementClickHelper.create(activity, adInfo.appName, new InterstitialAdImplSixElementListener(this)),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        FrameLayout action = new FrameLayout(activity);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The progress bar stays hidden until a download starts.
        progressBar.setVisibility(View.GONE);
        action.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        actionButton = new TextView(activity);
        actionButton.setText(actionText());
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        actionButton.setOnClickListener(v -> startDownload(activity));
        action.addView(actionButton);
        bar.addView(action);
        return bar;
    }

    private String actionText() {
        return compactMode ? "下载" : "立即下载";
    }

    /**
     * Starts the app's download once; its progress and its end reach the button through downloadHandler.
     */
    private void startDownload(Activity activity) {
        // Taps during a download, or after it ends, do nothing here; once the download completes
        // the button gets another listener.
        if (downloadStatus != 0) {
            return;
        }
        // The status is set before the call, so a tap while the download starts is ignored.
        downloadStatus = 2;
        DownloadTask.startDownload(adInfo.downloadUrl, adInfo.appName, new DownloadTask.DownloadCallback() {
            @Override
            public void onDownloadFinished() {
                // The end goes to the handler as what -100; progress values reach it as their own
                // what through the method reference below.
                downloadHandler.sendEmptyMessage(-100);
            }

            @Override
            public void onDownloadFailed() {
                // This is posted because the views are touched only on the main thread; status 0
                // lets the next tap retry.
                TaskExecutor.getInstance().handler.post(() -> {
                    downloadStatus = 0;
                    progressBar.setVisibility(View.GONE);
                    actionButton.setText(actionText());
                });
            }
        }, activity, downloadHandler::sendEmptyMessage);
    }

    /**
     * From now on the action button installs the downloaded APK.
     */
    void onDownloadComplete() {
        // The name is looked up once here; a download URL missing from the map leaves apkName
        // null.
        String apkName = DownloadTask.urlToFileName.get(adInfo.downloadUrl);
        actionButton.setOnClickListener(v -> ApkInstaller.install(v.getContext(), FileDownloader.saveDir, apkName));
    }

    private void onAdClick() {
        if (showListener != null) {
            showListener.onAdClick();
        }
        // The click is reported before the target URL is opened.
        reportClick("", "", lock);
        openUrl(this, adInfo.clickUrl);
    }

    /**
     * Closes the showing dialog and tells the app; runs on the main thread.
     */
    private void dismiss() {
        // This makes a second close, from the control or the timer, a no-op.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // The timer is stopped first so it posts no further dismiss.
        if (closeTimer != null) {
            closeTimer.stop();
        }
        releaseVideo();
        dialog.dismiss();
        if (showListener != null) {
            // The app is told only after the dialog is gone.
            showListener.onAdDismiss();
        }
    }

    /**
     * Starts the auto close: autoCloseTime seconds from now (none when it is not positive). The
     * timer ticks on its own thread, so the close is posted to the main thread.
     */
    static void startAutoClose(InterstitialAdImpl impl) {
        // Seconds become milliseconds in long arithmetic: 5 gives 5000 ms.
        impl.closeTimer = ProgressTimer.create(impl.autoCloseTime * 1000L, (elapsed, remaining) -> {
            if (remaining <= 0) {
                // Every tick at or past zero posts a dismiss, and dismiss's guard ignores the
                // extra ones.
                TaskExecutor.getInstance().handler.post(impl::dismiss);
            }
        });
        if (impl.closeTimer != null) {
            impl.closeTimer.start();
        }
    }

    /**
     * Starts the video of a video ad.
     */
    static void startVideo(InterstitialAdImpl impl) {
        if (impl.video != null) {
            impl.video.start();
        }
    }

    /**
     * Opens the URL (a six-element link or the ad's target) in the app that views it.
     */
    static void openUrl(InterstitialAdImpl impl, String url) {
        AppContextUtils.openUrl(AppContextUtils.getContext(impl.reference), url);
    }

    /**
     * The download finished.
     */
    static void markDownloadFinished(InterstitialAdImpl impl) {
        impl.downloadStatus = 1;
    }

    /**
     * The download is under way: its progress bar shows.
     */
    static void showProgressBar(InterstitialAdImpl impl) {
        impl.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The download reached 100 %: the bar gives way to the button alone.
     */
    static void hideProgressBar(InterstitialAdImpl impl) {
        impl.progressBar.setVisibility(View.GONE);
    }

    /**
     * A copy of the app's icon with rounded corners.
     */
    static Bitmap createIconBitmap(Bitmap bitmap) {
        // ARGB_8888 keeps the cut-off corners transparent.
        Bitmap icon = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is a fifth of the shorter side: a 120 by 100 bitmap gets 20 px corners.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 5f;
        new Canvas(icon).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return icon;
    }

    /**
     * Stops the video; may be called from any thread.
     */
    void releaseVideo() {
        // Stopping is always posted, so the video stops after the current main-thread work, even
        // when called from the main thread.
        TaskExecutor.getInstance().handler.post(() -> {
            if (video != null) {
                video.stop();
                video = null;
            }
        });
    }

    /**
     * Stops the auto close and closes the dialog without telling the app; may be called from any thread.
     */
    void release() {
        TaskExecutor.getInstance().handler.post(() -> {
            if (closeTimer != null) {
                closeTimer.stop();
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // With holder null, a later onShow does nothing.
            holder = null;
        });
    }
}
