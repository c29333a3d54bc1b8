/*
 * Handle to a loaded banner: set an interaction listener, or destroy it.
 */
package com.seldenix.ssp.ad.api.banner;

public interface SABannerAd {
    void setBannerAdInteractionListener(SABannerAdInteractionListener listener);

    void destroy();
}
