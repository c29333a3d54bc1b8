/*
 * Holds a native feed ad's state for the SANativeFeedAd contract. The listener setters and
 * registerView only store what they are given in fields, and nothing here acts on those stored
 * references. The getters return preset values.
 */
package com.seldenix.ssp.ad.t;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAd;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdInteractionListener;
import com.seldenix.ssp.ad.base.AdBase;

import java.util.List;

public class NativeFeedAdImpl extends AdBase implements SANativeFeedAd {
    private AdClickBinder binder;
    private ViewGroup container;
    private List<View> clickViews;
    SANativeFeedAdInteractionListener interactionListener = null;
    private SAExpressFeedAdVideoListener videoListener = null;

    /**
     * No method here assigns either field, so both getters return -1.
     */
    private int adMode = -1;
    private int adInteractionType = -1;

    @Override
    public int getAdMode() {
        return adMode;
    }

    @Override
    public int getAdInteractionType() {
        return adInteractionType;
    }

    @Override
    public void setNativeFeedInteractionListener(View adViewInTemplate, SANativeFeedAdInteractionListener listener) {
        // Only the listener is kept; the template view argument is dropped.
        this.interactionListener = listener;
    }

    @Override
    public void setExpressFeedAdVideoListener(SAExpressFeedAdVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void registerView(Activity activity, ViewGroup mAdContainer, List<View> clickViews, AdClickBinder mAdClickBinder) {
        // References are stored as passed, so later changes to the caller's list show up here; the
        // activity is not kept.
        this.binder = mAdClickBinder;
        this.container = mAdContainer;
        this.clickViews = clickViews;
    }

    @Override
    public String getAdSource() {
        return null;
    }
}
