/*
 * Base banner ad that records an interaction listener, assigning it while holding a lock.
 */
package com.seldenix.ssp.ad.banner;

import com.seldenix.ssp.ad.api.banner.SABannerAd;
import com.seldenix.ssp.ad.api.banner.SABannerAdInteractionListener;
import com.seldenix.ssp.ad.base.AdBase;

public abstract class AbstractBannerAd extends AdBase implements SABannerAd {
    /**
     * Static and public, so every banner instance and any other code that synchronizes on it share
     * this one monitor.
     */
    public static final Object lock = new Object();
    SABannerAdInteractionListener interactionListener = null;

    @Override
    public void setBannerAdInteractionListener(SABannerAdInteractionListener listener) {
        synchronized (lock) {
            interactionListener = listener;
        }
    }
}
