/*
 * Splash load outcome; unlike every other ad type, a timeout has its own callback.
 */
package com.seldenix.ssp.ad.api.splash;

public interface SASplashAdLoadListener {
    void onError(int code, String message);

    void onResourceLoad();

    void onSplashAdLoad(SASplashAd splashAd);

    void onTimeOut();
}
