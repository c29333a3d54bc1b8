/*
 * A static entry point that cannot be instantiated; getSAAllianceAdManager hands out the shared
 * AdSdkManager instance.
 */
package com.seldenix.ssp.ad.api;

import com.seldenix.ssp.ad.manager.AdSdkManager;

/**
 * The SDK's entry point.
 */
public final class SAAllianceAdSdk {
    private SAAllianceAdSdk() {
    }

    public static AdSdkManager getSAAllianceAdManager() {
        return AdSdkManager.getInstance();
    }
}
