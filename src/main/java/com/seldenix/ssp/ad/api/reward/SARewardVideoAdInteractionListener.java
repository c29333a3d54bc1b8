/*
 * Reward video playback events; onRewardVerify hands over a RewardInfo naming the position and the
 * ad.
 */
package com.seldenix.ssp.ad.api.reward;

import com.seldenix.ssp.ad.bean.RewardInfo;

public interface SARewardVideoAdInteractionListener {
    void onVideoError();

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onVideoComplete();

    void onRewardVerify(RewardInfo rewardInfo);
}
