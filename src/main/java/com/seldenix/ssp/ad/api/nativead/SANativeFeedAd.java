/*
 * A native feed ad that the app lays out itself: registerView takes the activity, the ad
 * container, the views meant to take clicks and an AdClickBinder, and the interaction listener is
 * attached to one view from the app's template.
 */
package com.seldenix.ssp.ad.api.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.seldenix.ssp.ad.t.AdClickBinder;

import java.util.List;

public interface SANativeFeedAd {
    int getAdMode();

    int getAdInteractionType();

    void setNativeFeedInteractionListener(View adViewInTemplate, SANativeFeedAdInteractionListener listener);

    void setExpressFeedAdVideoListener(SAExpressFeedAdVideoListener videoListener);

    void registerView(Activity activity, ViewGroup adContainer, List<View> clickViews, AdClickBinder binder);

    String getAdSource();

    void destroy();
}
