package com.seldenix.ssp.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.bean.SixElement;
import com.seldenix.ssp.ad.download.ImageLoader;
import com.seldenix.ssp.ad.manager.AdLoadCallback;
import com.seldenix.ssp.ad.shake.SixElementClickHelper;
import com.seldenix.ssp.ad.utils.AppContextUtils;
import com.seldenix.ssp.ad.utils.DownloadUtil;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The banner ad: loads the ad's image (and its GIF, when it has one) within 3 s, hands a
 * BannerAdHolder to the load listener and puts the banner into the container. Attaching the
 * banner reports show and exposure, a click opens the ad's target, and a detach or the holder's
 * destroy releases it.
 */
public class BannerAdImpl extends BannerAdLoader {
    /**
     * Stays empty until the GIF download succeeds. Attach and release test it with isEmpty, so it
     * must never be null.
     */
    String gifPath = "";
    /**
     * bitmap and displayBitmap hold the same object. release recycles it through bitmap after
     * clearing both fields.
     */
    Bitmap bitmap;
    Bitmap displayBitmap;
    BannerAdHolder holder;
    View contentView;
    /**
     * Holds the start time until the image loader answers, and the elapsed milliseconds after
     * that.
     */
    long loadStartTime;
    /**
     * Set by onMaterialReady and read by the poller on each 100 ms tick.
     */
    boolean loaded;
    String pendingUrl;
    /**
     * How long the poller has waited, in steps of 100. Reaching 3000 ends the wait with a timeout.
     */
    long elapsedMillis;
    Handler handler;
    SixElement sixElement;

    public BannerAdImpl(WeakReference<Activity> activity, String appId, String posId, ViewGroup viewGroup,
                        SAAllianceAdParams params, SABannerAdLoadListener loadListener, AdLoadCallback adCallback) {
        super(activity, appId, posId, viewGroup, params, loadListener, adCallback);
    }

    /**
     * Starts the material: the GIF download when the ad has one, the image load, and the 100 ms
     * poller that waits for the image. The holder is made first, as the image listener fills it.
     */
    @Override
    protected void onAdLoaded(List<SAAllianceAdData> ads) {
        sixElement = adInfo.sixElement;
        holder = new BannerAdHolder(null, this);
        holder.ecpm = adInfo.ecpm;
        // An empty gifUrl means no GIF, and a null one would throw here. The poller waits only for
        // the image. A GIF that arrives after the banner has attached is not shown.
        if (!adInfo.gifUrl.isEmpty()) {
            // Each ad gets its own cache folder, named by its adId.
            File dir = new File(AppContextUtils.getContext(reference).getCacheDir(), "nmssp_gif/" + adInfo.adId);
            DownloadUtil.download(adInfo.gifUrl, dir, new BannerAdImplGifListener(this));
        }
        pendingUrl = adInfo.imageUrl;
        // Set before the load starts, because a loader that answers at once turns this value into
        // elapsed time.
        loadStartTime = System.currentTimeMillis();
        ImageLoader.load(adInfo.imageUrl, new BannerAdImplImageListener(this));
        handler = new BannerAdImplMaterialHandler(this, Looper.getMainLooper());
        // The handler runs on the main looper whatever thread calls this. The first tick comes
        // after 100 ms.
        handler.sendEmptyMessageDelayed(0, 100L);
    }

    /**
     * A failed load also stops the poller, so that the failure is not followed by a timeout.
     */
    @Override
    public void onLoadFail(String code, String message) {
        stopLoading();
        super.onLoadFail(code, message);
    }

    /**
     * Puts the banner into the container unless the app has placed the holder's view itself.
     */
    @Override
    public void render(ViewGroup viewGroup) {
        // contentView is null until the image arrives and again after release. A view that already
        // has a parent was placed by the app, and adding it again would throw.
        if (contentView != null && contentView.getParent() == null) {
            viewGroup.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Logs the ad that is about to show and how long its material took.
     */
    static void logShow(BannerAdImpl impl) {
        Logger.debug(impl, "banner " + impl.posId + " shows ad " + impl.adInfo.adId + ", material took "
                + impl.loadStartTime + " ms");
    }

    /**
     * Tells the app that the banner shows.
     */
    static void notifyShow(BannerAdImpl impl) {
        // Null until the app sets an interaction listener. Only a listener already set hears about
        // the show.
        if (impl.holder.interactionListener != null) {
            impl.holder.interactionListener.onAdShow();
        }
    }

    /**
     * Builds the banner's view: the image, the six-element links under it when the ad has them,
     * the click, and the attach listener that shows and releases it.
     */
    static void createContentView(BannerAdImpl impl) {
        Context context = AppContextUtils.getContext(impl.reference);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);
        // Lets the wrap-content height follow the image's aspect ratio at full width.
        image.setAdjustViewBounds(true);
        image.setImageBitmap(impl.displayBitmap);
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The links appear only when the ad carries six-element data.
        if (impl.sixElement != null) {
            layout.addView(SixElementClickHelper.create(context, impl.adInfo.appName, new BannerAdImplSixElementListener(impl)));
        }
        layout.setOnClickListener(v -> impl.onClick());
        // Detach releases the ad and recycles its image. Showing it again needs a new load.
        layout.addOnAttachStateChangeListener(new BannerAdImplAttachListener(impl));
        impl.contentView = layout;
    }

    /**
     * Logs the material that has arrived.
     */
    static void logMaterialReady(BannerAdImpl impl, String url) {
        Logger.info("ADallianceLog", "banner " + impl.posId + " material ready: " + url);
    }

    /**
     * Opens the URL in a viewer app.
     */
    static void openUrl(BannerAdImpl impl, String url) {
        AppContextUtils.openUrl(AppContextUtils.getContext(impl.reference), url);
    }

    private void onClick() {
        if (holder.interactionListener != null) {
            holder.interactionListener.onAdClick();
        }
        // Empty strings send the click without x and y values.
        reportClick("", "", lock);
        openUrl(this, adInfo.clickUrl);
    }

    void onMaterialReady() {
        // This only sets the flag. The poller delivers on its next tick, so delivery lags the
        // image by up to 100 ms.
        loaded = true;
    }

    /**
     * Hands the holder to the app, then puts the banner into the container.
     */
    void onMaterialLoaded() {
        // The app gets the holder before render. That way it can place the holder's view itself,
        // and render then skips the add.
        loadListener.onResourceLoad();
        loadListener.onBannerAdLoad(holder);
        render(container);
    }

    void stopLoading() {
        if (handler != null) {
            // Clears every pending tick, so neither a timeout nor a delivery follows.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops the poller, takes the banner and its GIF overlay out of their parents and recycles the
     * image; a second call finds nothing left. The views go in a posted task, as a detach calls
     * this while its parent is still dispatching.
     */
    void release() {
        stopLoading();
        // Fields are copied to locals and cleared at once. A second call finds nulls, while the
        // posted task still works on the old values.
        View view = contentView;
        Bitmap image = bitmap;
        ViewGroup parent = container;
        String gif = gifPath;
        contentView = null;
        bitmap = null;
        displayBitmap = null;
        TaskExecutor.getInstance().handler.post(() -> {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The GIF overlay is looked up in the container by a tag equal to its file path. An
            // empty path means no overlay is searched for.
            View overlay = gif.isEmpty() ? null : parent.findViewWithTag(gif);
            if (overlay != null) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
            // Recycled only after its view has left the parent, in this same task.
            if (image != null) {
                image.recycle();
            }
        });
    }
}
