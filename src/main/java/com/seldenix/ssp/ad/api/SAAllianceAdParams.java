/*
 * Holds the request for one load as plain mutable fields with getter and setter pairs; nothing is
 * checked, so unset strings stay null and unset sizes stay 0.
 */
package com.seldenix.ssp.ad.api;

/**
 * What the app asks of one load: the position and, for the reward video, the user and extra info.
 */
public class SAAllianceAdParams {
    private String posId;
    /**
     * AdGlobalState.load sends this width and height as the width and height query params.
     */
    private int imageAcceptedWidth;
    private int imageAcceptedHeight;
    /**
     * AdGlobalState.load also puts the user id and extra info into the query, even when they are
     * null.
     */
    private String userId;
    private String extraInfo;

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public int getImageAcceptedWidth() {
        return imageAcceptedWidth;
    }

    public void setImageAcceptedWidth(int imageAcceptedWidth) {
        this.imageAcceptedWidth = imageAcceptedWidth;
    }

    public int getImageAcceptedHeight() {
        return imageAcceptedHeight;
    }

    public void setImageAcceptedHeight(int imageAcceptedHeight) {
        this.imageAcceptedHeight = imageAcceptedHeight;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
