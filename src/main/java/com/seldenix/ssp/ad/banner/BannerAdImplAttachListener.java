/*
 * Runs the banner's show-time work when its view enters a window, and stops it when the view
 * leaves. On attach it plays the GIF if gifPath is set, starts tracking, reports and notifies the
 * show, calls the exposure listener, and sends the exposure report when adInfo is present. On
 * detach it stops tracking and releases the impl.
 */
package com.seldenix.ssp.ad.banner;

import android.content.Context;
import android.view.View;

import com.seldenix.ssp.ad.base.ExposureReporter;
import com.seldenix.ssp.ad.utils.AppContextUtils;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.ViewUtils;

/**
 * Banner广告，attach监听
 */
final class BannerAdImplAttachListener implements View.OnAttachStateChangeListener {

    final BannerAdImpl adImpl;

    BannerAdImplAttachListener(BannerAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // 如果有GIF，先加载GIF
        if (!this.adImpl.gifPath.isEmpty()) {
            ViewUtils.showGif(this.adImpl.reference, this.adImpl.container, this.adImpl.gifPath, 0.7f);
        }


        Logger.debug(this.adImpl, "nm banner ad attach window");
        BannerAdImpl.logShow(this.adImpl);
        this.adImpl.startTracking();
        this.adImpl.reportShow("", "", this.adImpl.lock);
        BannerAdImpl.notifyShow(this.adImpl);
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
        // Detaching undoes the attach work; if the view is attached again, the whole show sequence
        // runs again, including the show report.
        this.adImpl.stopTracking();
        this.adImpl.release();
    }
}
