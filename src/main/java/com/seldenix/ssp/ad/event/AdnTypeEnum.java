package com.seldenix.ssp.ad.event;

/**
 * The ad network that won or lost a bid.
 */
public enum AdnTypeEnum {
    /**
     * OTHER is the only constant, so every value of this type is OTHER.
     */
    OTHER
}
