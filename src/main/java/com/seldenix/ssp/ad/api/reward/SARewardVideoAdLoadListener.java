/*
 * Reward video load outcome: the resource is ready, the ad has loaded, or an error arrives.
 */
package com.seldenix.ssp.ad.api.reward;

public interface SARewardVideoAdLoadListener {
    void onResourceLoad();

    void onRewardVideoAdLoad(SARewardVideoAd rewardVideoAd);

    void onError(int code, String message);
}
