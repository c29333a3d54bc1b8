/*
 * A loaded reward video, with its eCPM, an interaction listener, and destroy.
 */
package com.seldenix.ssp.ad.api.reward;

public interface SARewardVideoAd {
    String getECPM();

    void setRewardVideoAdInteractionListener(SARewardVideoAdInteractionListener listener);

    void destroy();
}
