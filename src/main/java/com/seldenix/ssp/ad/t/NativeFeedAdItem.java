/*
 * Exposes a NativeFeedAdImpl2 through the SAExpressFeedAd interface. render delegates to the inner
 * ad and keeps the view it returns. registerView runs the parent's registration first, then binds
 * the container and click views to the inner ad. nativeFeedAd must be set before render or
 * registerView is called, since both dereference it.
 */
package com.seldenix.ssp.ad.t;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdInteractionListener;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.constant.NativeFeedAdTypes;

import java.util.List;

public final class NativeFeedAdItem extends NativeFeedAdImpl implements SAExpressFeedAd {
    /**
     * View from the last render call; null until render runs.
     */
    private View adView = null;
    public SAAllianceAdData adData;
    public NativeFeedAdImpl2 nativeFeedAd;
    /**
     * Set through setExpressFeedAdInteractionListener.
     */
    SAExpressFeedAdInteractionListener expressListener;

    protected NativeFeedAdItem() {
    }

    @Override
    public final String getAdSource() {
        return NativeFeedAdTypes.SOURCE;
    }

    @Override
    public void setExpressFeedAdInteractionListener(SAExpressFeedAdInteractionListener listener) {
        expressListener = listener;
    }

    @Override
    public void render() {
        adView = nativeFeedAd.render();
    }

    @Override
    public void registerView(Activity activity, ViewGroup adContainer, List<View> clickViews, AdClickBinder binder) {
        super.registerView(activity, adContainer, clickViews, binder);
        nativeFeedAd.bind(adContainer, clickViews);
    }

    @Override
    public final void destroy() {
        super.destroy();
    }
}
