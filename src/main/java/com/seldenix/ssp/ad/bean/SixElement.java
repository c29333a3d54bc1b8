package com.seldenix.ssp.ad.bean;

import org.json.JSONObject;

/**
 * The six elements of an app-download ad; the three links each open their URL.
 */
public class SixElement {
    private final String appIntro;
    private final String permissionUrl;
    private final String privacyUrl;

    /**
     * A missing key gives an empty string, so no getter returns null for a parsed object.
     */
    public SixElement(JSONObject json) {
        appIntro = json.optString("appIntro");
        permissionUrl = json.optString("permissionUrl");
        privacyUrl = json.optString("privacyUrl");
    }

    public String getAppIntro() {
        return appIntro;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
