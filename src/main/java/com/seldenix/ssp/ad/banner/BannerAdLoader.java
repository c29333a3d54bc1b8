/*
 * Records a banner load request by passing the activity, ids, params and both callbacks to
 * AdGlobalState with the fixed codes "4" and "0", and keeping the container; render does nothing.
 */
package com.seldenix.ssp.ad.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.seldenix.ssp.ad.base.AdGlobalState;
import com.seldenix.ssp.ad.manager.AdLoadCallback;

import java.lang.ref.WeakReference;

public class BannerAdLoader extends AdGlobalState<SABannerAdLoadListener> {
    public int type;
    protected ViewGroup container;
    /**
     * The activity arrives as a WeakReference, so holding this loader alone does not stop the
     * Activity from being garbage-collected.
     */
    public BannerAdLoader(WeakReference<Activity> activity, String producerId, String placementId,
                          ViewGroup viewGroup, SAAllianceAdParams params, SABannerAdLoadListener loadCallback, AdLoadCallback adCallback) {
        super(activity, producerId, placementId, params, loadCallback, adCallback, "4", "0");
        this.container = viewGroup;
        // banner ad type code
        type = 4;
    }

    public void render(ViewGroup viewGroup) {
    }
}
