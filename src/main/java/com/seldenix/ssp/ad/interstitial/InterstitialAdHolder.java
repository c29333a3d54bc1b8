/*
 * Wraps a loaded interstitial ad with its bitmap and InterstitialAdImpl. destroy recycles the
 * bitmap, then stops tracking and releases the video and the impl.
 */
package com.seldenix.ssp.ad.interstitial;

import android.graphics.Bitmap;
import android.view.View;

import com.seldenix.ssp.ad.constant.NativeFeedAdTypes;

public final class InterstitialAdHolder extends InterstitialAdBase {
    private View view = null;
    private Bitmap bitmap;
    private InterstitialAdImpl impl;

    public InterstitialAdHolder(Bitmap bitmap, InterstitialAdImpl impl) {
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

        // A second destroy call skips recycling, because the bitmap is nulled here.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }

        // The video is released before the impl itself; the reference is then dropped, so a
        // repeated destroy skips this block.
        if (this.impl != null) {
            this.impl.stopTracking();
            this.impl.releaseVideo();
            this.impl.release();
            this.impl = null;
        }

    }
}
