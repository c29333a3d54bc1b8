/*
 * Interstitial load outcome: the resource is ready, the ad has loaded, or an error code arrives.
 */
package com.seldenix.ssp.ad.api.interstitial;

public interface SAInterstitialAdLoadListener {
    void onResourceLoad();

    void onInterstitialAdLoad(SAInterstitialAd interstitialAd);

    void onError(int code, String message);
}
