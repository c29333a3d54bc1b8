package com.seldenix.ssp.ad.bean;

/**
 * Shake thresholds of an ad; a null value takes the decorator's default.
 */
public class Shake {
    /**
     * This is null when the ad's shake object lacks the key.
     */
    public Double acceleration;
    public Double rotationAngle;
    /**
     * In seconds.
     */
    public Double operationTime;
}
