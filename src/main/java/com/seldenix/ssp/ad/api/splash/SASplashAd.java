/*
 * A loaded splash ad, with its eCPM, an interaction listener, and destroy.
 */
package com.seldenix.ssp.ad.api.splash;

public interface SASplashAd {
    String getECPM();

    void setSplashAdInteractionListener(SASplashAdInteractionListener listener);

    void destroy();
}
