/*
 * Sets the loaded app icon into appIconView after passing it through
 * InterstitialAdImpl.createIconBitmap; a failed load only logs.
 */
package com.seldenix.ssp.ad.interstitial;

import android.graphics.Bitmap;

import com.seldenix.ssp.ad.download.ImageLoader;
import com.seldenix.ssp.ad.utils.Logger;

final class InterstitialAdImplIconListener implements ImageLoader.ImageLoadListener {
    final InterstitialAdImpl adImpl;

    InterstitialAdImplIconListener(InterstitialAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public final void onSuccess(String url, Bitmap bitmap) {
        // With a null appIconView, the loaded bitmap is dropped without being shown.
        if (this.adImpl.appIconView != null) {
            this.adImpl.appIconView.setImageBitmap(InterstitialAdImpl.createIconBitmap(bitmap));
        }
    }

    @Override
    public final void onFailure(String url, Exception exception) {
        Logger.info("ADallianceLog", "NMInterstitialAdImpl: load app icon fail");
    }
}
