/*
 * Wraps a loaded banner ad for the caller, holding its content view, decoded bitmap and the
 * BannerAdImpl that drives tracking; destroy tears all three down.
 */
package com.seldenix.ssp.ad.banner;

import android.graphics.Bitmap;
import android.view.View;

import com.seldenix.ssp.ad.constant.NativeFeedAdTypes;

public final class BannerAdHolder extends AbstractBannerAd {
    public View view;
    private Bitmap bitmap;
    private BannerAdImpl impl;

    protected BannerAdHolder(Bitmap bitmap, BannerAdImpl impl) {
        this.view = null;
        this.bitmap = bitmap;
        this.impl = impl;
    }

    @Override
    public final String getAdType() {
        return NativeFeedAdTypes.NATIVE;
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (this.view != null) {
            this.view = null;
        }

        // Nulling the bitmap after recycling, together with the isRecycled check, makes a second
        // destroy call skip this step.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }

        // Tracking is stopped before the impl is released, and the reference is then dropped so a
        // repeated destroy does nothing here.
        if (this.impl != null) {
            this.impl.stopTracking();
            this.impl.release();
            this.impl = null;
        }

    }
}
