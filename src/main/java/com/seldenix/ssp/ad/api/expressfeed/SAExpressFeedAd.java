/*
 * One feed ad from a load, exposing its eCPM string, render and destroy.
 */
package com.seldenix.ssp.ad.api.expressfeed;

public interface SAExpressFeedAd {
    String getECPM();

    void setExpressFeedAdInteractionListener(SAExpressFeedAdInteractionListener listener);

    void render();

    void destroy();
}
