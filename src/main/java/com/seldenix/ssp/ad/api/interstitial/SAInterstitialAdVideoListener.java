package com.seldenix.ssp.ad.api.interstitial;

/**
 * Video events of an interstitial ad; the SDK keeps the listener it is given.
 */
public interface SAInterstitialAdVideoListener {
}
