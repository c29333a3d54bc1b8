/*
 * Forwards video mute changes to the ad's reporting: true calls reportMute and false calls
 * reportUnmute, both with two empty strings and the impl's lock.
 */
package com.seldenix.ssp.ad.interstitial;

import com.seldenix.ssp.ad.video.VideoController;

final class InterstitialAdImplVolumeListener implements VideoController.VolumeChangeListener {
    final InterstitialAdImpl adImpl;

    InterstitialAdImplVolumeListener(InterstitialAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public final void onVolumeChanged(boolean muted) {
        if (muted) {
            this.adImpl.reportMute("", "", this.adImpl.lock);
        } else {
            this.adImpl.reportUnmute("", "", this.adImpl.lock);
        }
    }
}
