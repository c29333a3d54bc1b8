package com.seldenix.ssp.ad.manager;

import android.app.Activity;
import android.content.Context;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.utils.AppContextUtils;

/**
 * The SDK's manager: the application context, the ad server's address and the ad sessions.
 */
public final class AdSdkManager {
    private static final AdSdkManager instance = new AdSdkManager();
    /**
     * Null until the first session is created.
     */
    private Context context;
    private String serverUrl;

    private AdSdkManager() {
    }

    public static AdSdkManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * The ad server's address, such as http://127.0.0.1:8080; loads fail until it is set.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Returns null without an activity. The first activity also starts following the top activity.
     */
    public SAAllianceAd createSAAllianceAd(Activity activity) {
        if (activity == null) {
            return null;
        }
        // Only the first activity sets the context. Later sessions keep that application context.
        if (context == null) {
            context = activity.getApplicationContext();
        }
        AppContextUtils.follow(activity);
        // Each call makes a new session, and none is kept here.
        return new SAAllianceAdImpl(activity);
    }
}
