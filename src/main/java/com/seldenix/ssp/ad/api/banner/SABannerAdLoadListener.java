/*
 * The banner's load outcome; BannerAdImpl calls onResourceLoad before onBannerAdLoad.
 */
package com.seldenix.ssp.ad.api.banner;

public interface SABannerAdLoadListener {
    void onError(int code, String message);

    void onResourceLoad();

    void onBannerAdLoad(SABannerAd bannerAd);
}
