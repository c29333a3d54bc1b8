package com.seldenix.ssp.ad.bean;

/**
 * The reward granted when a reward video has played to its end.
 */
public class RewardInfo {
    public final String posId;
    public final String adId;

    /**
     * Both ids are stored as given, and null is not checked.
     */
    public RewardInfo(String posId, String adId) {
        this.posId = posId;
        this.adId = adId;
    }
}
