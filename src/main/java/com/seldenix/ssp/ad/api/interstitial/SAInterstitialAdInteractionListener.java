/*
 * Interstitial display events, including errors at show time, dismissal and a skipped video.
 */
package com.seldenix.ssp.ad.api.interstitial;

public interface SAInterstitialAdInteractionListener {
    void onAdError(int code, String message);

    void onAdShow();

    void onAdClick();

    void onAdDismiss();

    void onSkippedVideo();
}
