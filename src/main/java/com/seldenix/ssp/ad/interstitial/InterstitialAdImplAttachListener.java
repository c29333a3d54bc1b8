/*
 * When the interstitial's view enters a window, locks the top activity to landscape or portrait.
 * It then starts auto-close, tracking, the show report, the show callback, video playback, the
 * exposure callback and, when adInfo is set, the exposure report, in that order. Detaching does
 * nothing.
 */
package com.seldenix.ssp.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.seldenix.ssp.ad.base.ExposureReporter;
import com.seldenix.ssp.ad.utils.ApkInstaller;
import com.seldenix.ssp.ad.utils.AppContextUtils;
import com.seldenix.ssp.ad.utils.Logger;

/**
 * 插屏广告 attach监听，设置横竖屏
 */
final class InterstitialAdImplAttachListener implements View.OnAttachStateChangeListener {

    final InterstitialAdImpl adImpl;

    InterstitialAdImplAttachListener(InterstitialAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {

        Logger.debug("ADallianceLog", "NMInterstitialAdImpl: onViewAttachedToWindow");
        Activity activity = AppContextUtils.getTopActivity();
        if (activity != null) {
            // The previously requested orientation is saved in originalOrientation before it is
            // overwritten, so the value from before the ad stays available.
            this.adImpl.originalOrientation = activity.getRequestedOrientation();
            // ApkInstaller.isLandscape picks the fixed orientation; when there is no top activity,
            // the orientation step is skipped and the rest still runs.
            if (ApkInstaller.isLandscape(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        InterstitialAdImpl.startAutoClose(this.adImpl);
        this.adImpl.startTracking();
        this.adImpl.reportShow("", "", this.adImpl.lock);

        if (this.adImpl.showListener != null) {
            this.adImpl.showListener.onAdShow();
        }

        // Video playback starts only after the show callback has run.
        InterstitialAdImpl.startVideo(this.adImpl);
        if (this.adImpl.exposureListener != null) {
            this.adImpl.exposureListener.onExposed();
        }

        Context context = AppContextUtils.getContext(this.adImpl.reference);
        if (this.adImpl.adInfo != null) {
            ExposureReporter.report(context, this.adImpl.exposureUrl, this.adImpl.exposureParams);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
