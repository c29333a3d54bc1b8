package com.seldenix.ssp.ad.interstitial;

import com.seldenix.ssp.ad.video.VideoController;

final class InterstitialAdImpl$11 implements VideoController.VolumeChangeListener {
    final InterstitialAdImpl adImpl;

    InterstitialAdImpl$11(InterstitialAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public final void onVolumeChanged(boolean muted) {
        // Every toggle sends one report, so repeated toggling reports each change: true reports
        // mute, false reports unmute.
        InterstitialAdImpl impl;
        if (muted) {
            impl = this.adImpl;
            impl.reportMute("", "", impl.lock);
        } else {
            impl = this.adImpl;
            impl.reportUnmute("", "", impl.lock);
        }
    }
}
