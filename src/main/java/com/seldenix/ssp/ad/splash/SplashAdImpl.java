package com.seldenix.ssp.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdInteractionListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.seldenix.ssp.ad.base.AdGlobalState;
import com.seldenix.ssp.ad.base.ExposureReporter;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.download.ImageLoader;
import com.seldenix.ssp.ad.manager.AdLoadCallback;
import com.seldenix.ssp.ad.utils.AppContextUtils;
import com.seldenix.ssp.ad.utils.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The splash ad: loads the ad and its image within the timeout, then shows the image with a skip
 * control that counts down {@link #COUNTDOWN} seconds. The impl itself is the SASplashAd handed to
 * the app.
 */
public class SplashAdImpl extends AdGlobalState<SASplashAdLoadListener> implements SASplashAd {
    /**
     * The ad's image could not be loaded.
     */
    public static final String CODE_NO_IMAGE = "40005";
    /**
     * Seconds the ad shows before onAdTimeOver.
     */
    static final int COUNTDOWN = 5;

    private final View skipView;
    private final int timeout;
    private SASplashAdInteractionListener listener;
    private Bitmap bitmap;
    private ImageView imageView;
    /**
     * The default skip control, whose text shows the seconds left; null when the app gave its own.
     */
    private TextView countdownText;
    private int secondsLeft;
    private boolean shown;
    /**
     * Set by the first of loaded, failed, timed out and destroyed; the load's later results are dropped.
     */
    private boolean ended;
    /**
     * Runs on the main handler once the timeout has passed. It loses to any result that ended the
     * load first.
     */
    private final Runnable timeoutCheck = () -> {
        if (end()) {
            loadListener.onTimeOut();
        }
    };
    private final Runnable countdown = this::onTick;

    public SplashAdImpl(WeakReference<Activity> reference, String appId, String posId, SAAllianceAdParams params,
                        SASplashAdLoadListener loadListener, AdLoadCallback adLoadCallback, View skipView, int timeout) {
        super(reference, appId, posId, params, loadListener, adLoadCallback, "1", "0");
        this.skipView = skipView;
        this.timeout = timeout;
    }

    /**
     * Starts the timeout, then the load.
     */
    @Override
    public void load(int count) {
        // timeout is in milliseconds, so 3000 ends the wait after 3 s. The check is posted before
        // the load starts.
        TaskExecutor.getInstance().handler.postDelayed(timeoutCheck, timeout);
        super.load(count);
    }

    /**
     * Ends the load on the main thread; true only for the first call.
     */
    private boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        // Removing the check keeps onTimeOut from firing after a load result.
        TaskExecutor.getInstance().handler.removeCallbacks(timeoutCheck);
        return true;
    }

    @Override
    protected void onAdLoaded(List<SAAllianceAdData> ads) {
        // An ad that arrives after the timeout or destroy is dropped without fetching its image.
        if (ended) {
            return;
        }
        ImageLoader.load(adInfo.imageUrl, new ImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(String url, Bitmap image) {
                // If the timeout or a failure ended the load while the image was loading, the
                // image is discarded.
                if (!end()) {
                    return;
                }
                // The bitmap is stored before the callbacks, so show() called from onSplashAdLoad
                // finds it.
                bitmap = image;
                loadListener.onResourceLoad();
                loadListener.onSplashAdLoad(SplashAdImpl.this);
            }

            @Override
            public void onFailure(String url, Exception exception) {
                // This goes through onLoadFail, so a failure after the timeout is not reported on
                // top of onTimeOut.
                onLoadFail(CODE_NO_IMAGE, exception.getMessage());
            }
        });
    }

    /**
     * A failure counts only while the load has not ended.
     */
    @Override
    public void onLoadFail(String code, String message) {
        // Posted to the main handler, so the base callback runs there even when the failure comes
        // from another thread.
        TaskExecutor.getInstance().handler.post(() -> {
            if (end()) {
                super.onLoadFail(code, message);
            }
        });
    }

    /**
     * Puts the ad's image and the skip control into the container; runs on the main thread.
     */
    public void show(ViewGroup container) {
        // Calling show before the image has loaded, or after destroy, adds nothing.
        if (bitmap == null) {
            return;
        }
        Context context = container.getContext();
        FrameLayout layout = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(v -> onClick(context));
        layout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        View skip = skipView;
        if (skip == null) {
            countdownText = new TextView(context);
            // Starts at COUNTDOWN, such as "跳过 5", and drops by one each second.
            countdownText.setText("跳过 " + COUNTDOWN);
            skip = countdownText;
        }
        skip.setOnClickListener(v -> {
            // Skipping stops the countdown, so onAdTimeOver does not follow onAdSkip.
            TaskExecutor.getInstance().handler.removeCallbacks(countdown);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
        layout.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Show reporting waits until the layout reaches a window, not until show() is called.
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                onShown(context);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The first attach reports the show and starts the countdown.
     */
    private void onShown(Context context) {
        // Re-attaching the same layout neither reports again nor restarts the countdown.
        if (shown) {
            return;
        }
        shown = true;
        startTracking();
        reportShow("", "", lock);
        if (listener != null) {
            listener.onAdShow();
        }
        ExposureReporter.report(context, exposureUrl, exposureParams);
        secondsLeft = COUNTDOWN;
        // With COUNTDOWN 5, the ticks show 4, 3, 2, 1 and 0, and onAdTimeOver comes about 5 s
        // after the show.
        TaskExecutor.getInstance().handler.postDelayed(countdown, 1000);
    }

    private void onTick() {
        secondsLeft--;
        if (countdownText != null) {
            countdownText.setText("跳过 " + secondsLeft);
        }
        if (secondsLeft > 0) {
            TaskExecutor.getInstance().handler.postDelayed(countdown, 1000);
        } else if (listener != null) {
            listener.onAdTimeOver();
        }
    }

    /**
     * Reports the click and opens the ad's target.
     */
    private void onClick(Context context) {
        if (listener != null) {
            listener.onAdClick();
        }
        reportClick("", "", lock);
        AppContextUtils.openUrl(context, adInfo.clickUrl);
    }

    @Override
    public String getECPM() {
        return adInfo == null ? null : adInfo.ecpm;
    }

    @Override
    public void setSplashAdInteractionListener(SASplashAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the load, stops the countdown and drops the image, on the main thread.
     */
    @Override
    public void destroy() {
        // Posted, so it runs after work already queued on the main thread. end() here stops a
        // pending load from reporting later.
        TaskExecutor.getInstance().handler.post(() -> {
            end();
            TaskExecutor.getInstance().handler.removeCallbacks(countdown);
            stopTracking();
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
            bitmap = null;
        });
    }
}
