package com.seldenix.ssp.ad.bean;

import org.json.JSONObject;

/**
 * One ad of the ad server's answer. An empty string stands for a field the ad does not have.
 */
public class SAAllianceAdData {
    /**
     * interactionType of an ad whose action downloads an app; any other value opens clickUrl.
     */
    public static final int INTERACTION_DOWNLOAD = 2;

    public final String adId;
    public final String ecpm;
    public final String title;
    public final String desc;
    public final String imageUrl;
    public final String videoUrl;
    public final String gifUrl;
    public final String iconUrl;
    public final String clickUrl;
    public final String exposureUrl;
    public final String appName;
    public final String downloadUrl;
    public final int interactionType;
    /**
     * Null unless the ad carries its six elements.
     */
    public final SixElement sixElement;
    public final Shake shake;

    public SAAllianceAdData(JSONObject json) {
        // optString gives an empty string for a missing key, so these string fields are never
        // null.
        adId = json.optString("adId");
        ecpm = json.optString("ecpm");
        title = json.optString("title");
        desc = json.optString("desc");
        imageUrl = json.optString("imageUrl");
        videoUrl = json.optString("videoUrl");
        gifUrl = json.optString("gifUrl");
        iconUrl = json.optString("iconUrl");
        clickUrl = json.optString("clickUrl");
        exposureUrl = json.optString("exposureUrl");
        appName = json.optString("appName");
        downloadUrl = json.optString("downloadUrl");
        // A missing interactionType counts as 1, which is not INTERACTION_DOWNLOAD, so such an ad
        // opens clickUrl.
        interactionType = json.optInt("interactionType", 1);
        JSONObject six = json.optJSONObject("sixElement");
        sixElement = six == null ? null : new SixElement(six);
        JSONObject shakeJson = json.optJSONObject("shake");
        if (shakeJson == null) {
            shake = null;
        } else {
            shake = new Shake();
            // The has checks keep a missing key as null; optDouble alone would give NaN.
            shake.acceleration = shakeJson.has("acceleration") ? shakeJson.optDouble("acceleration") : null;
            shake.rotationAngle = shakeJson.has("rotationAngle") ? shakeJson.optDouble("rotationAngle") : null;
            shake.operationTime = shakeJson.has("operationTime") ? shakeJson.optDouble("operationTime") : null;
        }
    }
}
