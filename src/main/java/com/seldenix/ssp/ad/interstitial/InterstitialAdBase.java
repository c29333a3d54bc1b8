/*
 * Base class for interstitial ads that adds storage for the caller's interaction and video
 * listeners on top of AdBase.
 */
package com.seldenix.ssp.ad.interstitial;

import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdVideoListener;
import com.seldenix.ssp.ad.base.AdBase;

public abstract class InterstitialAdBase extends AdBase implements SAInterstitialAd {

    private SAInterstitialAdVideoListener videoListener = null;

    /**
     * This field is package-private, so other classes in this package can read the listener
     * directly.
     */
    SAInterstitialAdInteractionListener interactionListener = null;


    /**
     * Because it is static, one lock is shared by every instance; setting the interaction listener
     * holds it, which orders the write with any code that synchronizes on the same object.
     */
    public static final Object lock = new Object();

    @Override
    public void setInterstitialAdInteractionListener(final SAInterstitialAdInteractionListener interactionListener) {
        synchronized (lock) {
            this.interactionListener = interactionListener;
        }
    }

    @Override
    public void setInterstitialAdVideoListener(SAInterstitialAdVideoListener videoListener) {
        this.videoListener = videoListener;
    }
}
