package com.seldenix.ssp.ad.base;

/**
 * Base of every ad handed to the app: its price and type, and its release.
 */
public class AdBase {
    /**
     * The ad's eCPM as the ad server gave it; set by the loader that makes the ad.
     */
    public String ecpm = "";

    public String getECPM() {
        return ecpm;
    }

    public String getAdType() {
        // null means no type. Subclasses name theirs by overriding this.
        return null;
    }

    /**
     * Subclasses release what they hold and call this first.
     */
    public void destroy() {
    }
}
