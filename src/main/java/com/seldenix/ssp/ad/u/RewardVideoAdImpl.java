/*
 * Loads one reward video ad and wraps it in a RewardVideoAdHolder that points back to this impl,
 * so the holder's destroy reaches release. onActivityReady hands show to the main thread, which
 * builds the player and close control in a full screen dialog, reports the show, stops feed videos
 * and starts playback. Each interaction listener call reads the holder's listener under the shared
 * lock, and every close goes through the dialog's dismiss listener.
 */
package com.seldenix.ssp.ad.u;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.base.ExposureReporter;
import com.seldenix.ssp.ad.bean.RewardInfo;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.manager.AdLoadCallback;
import com.seldenix.ssp.ad.t.NativeFeedAdImpl2;
import com.seldenix.ssp.ad.utils.AppContextUtils;
import com.seldenix.ssp.ad.utils.TaskExecutor;
import com.seldenix.ssp.ad.video.VideoController;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The reward video loader: the loaded ad reaches the load listener as a RewardVideoAdHolder, and
 * onActivityReady plays its video full screen in a dialog. Played to its end, the video earns the
 * reward; any dismissal of the dialog (its close control, Back) closes the ad.
 */
public class RewardVideoAdImpl extends RewardVideoAdLoader {
    /**
     * Set in onAdLoaded; show and the callbacks read its listener, so they need a load to have
     * finished first.
     */
    private RewardVideoAdHolder ad;
    private Dialog dialog;
    private VideoController videoController;

    public RewardVideoAdImpl(WeakReference<Activity> reference, String appId, String posId, SAAllianceAdParams adParams,
                             SARewardVideoAdLoadListener adLoadListener, AdLoadCallback adLoadCallback) {
        super(reference, appId, posId, adParams, adLoadListener, adLoadCallback);
    }

    @Override
    protected void onAdLoaded(List<SAAllianceAdData> ads) {
        ad = new RewardVideoAdHolder(this);
        // ecpm is copied from adInfo before the holder reaches the app, so the app can already
        // read it in onRewardVideoAdLoad.
        ad.ecpm = adInfo.ecpm;
        loadListener.onResourceLoad();
        loadListener.onRewardVideoAdLoad(ad);
    }

    /**
     * May be called from any thread; the video is shown on the main thread.
     */
    @Override
    public void onActivityReady(Activity activity) {
        TaskExecutor.getInstance().handler.post(() -> show(activity));
    }

    private SARewardVideoAdInteractionListener listener() {
        // The app may set the listener on the holder from another thread, so it is read under
        // RewardVideoAdBase's listenerLock.
        synchronized (RewardVideoAdBase.listenerLock) {
            return ad.interactionListener;
        }
    }

    private void show(Activity activity) {
        videoController = new VideoController(activity, adInfo.videoUrl, new VideoController.PlayListener() {
            @Override
            public void onPlayEnd() {
                // The reward comes only here, at the natural end: onVideoComplete first, then
                // onRewardVerify with the position id and the ad's id. An error or an early close
                // earns nothing.
                SARewardVideoAdInteractionListener listener = listener();
                if (listener != null) {
                    listener.onVideoComplete();
                    listener.onRewardVerify(new RewardInfo(posId, adInfo.adId));
                }
            }

            @Override
            public void onPlayError() {
                SARewardVideoAdInteractionListener listener = listener();
                if (listener != null) {
                    listener.onVideoError();
                }
            }
        });
        videoController.view.setOnClickListener(v -> click(activity));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(24);
        close.setPadding(32, 16, 32, 16);
        FrameLayout root = new FrameLayout(activity);
        root.addView(videoController.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        // The one close path: the close control, Back and release all dismiss the dialog, and each
        // dismissal stops the video and tracking before onAdClose.
        dialog.setOnDismissListener(d -> {
            videoController.stop();
            stopTracking();
            SARewardVideoAdInteractionListener listener = listener();
            if (listener != null) {
                listener.onAdClose();
            }
        });
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();

        // Reporting follows dialog.show, so the show is reported only once the screen is up.
        startTracking();
        reportShow("", "", lock);
        ExposureReporter.report(activity, exposureUrl, exposureParams);
        SARewardVideoAdInteractionListener listener = listener();
        if (listener != null) {
            listener.onAdShow();
        }
        // A feed video stops while this one plays.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent(NativeFeedAdImpl2.ACTION_STOP_VIDEO));
        // Playback starts last, after the broadcast has gone out to stop any feed video.
        videoController.start();
    }

    private void click(Activity activity) {
        // The click is reported before the listener hears it and the target opens.
        reportClick("", "", lock);
        SARewardVideoAdInteractionListener listener = listener();
        if (listener != null) {
            listener.onAdClick();
        }
        AppContextUtils.openUrl(activity, adInfo.clickUrl);
    }

    /**
     * Closes the video's screen, if it shows, on the main thread.
     */
    void release() {
        // Posted so a release from any thread touches the dialog on the main thread; with no
        // dialog yet nothing happens, and a dismissal fires the close callbacks.
        TaskExecutor.getInstance().handler.post(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }
}
