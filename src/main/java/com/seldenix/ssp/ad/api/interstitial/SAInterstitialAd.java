/*
 * A loaded interstitial, with its eCPM, separate interaction and video listeners, and destroy.
 */
package com.seldenix.ssp.ad.api.interstitial;

public interface SAInterstitialAd {
    String getECPM();

    void setInterstitialAdInteractionListener(SAInterstitialAdInteractionListener listener);

    void setInterstitialAdVideoListener(SAInterstitialAdVideoListener listener);

    void destroy();
}
