/*
 * Loader state for interstitial ads that passes its constructor arguments to AdGlobalState
 * together with the fixed values "5" and "0". autoCloseTime starts at 5, and onShow has an empty
 * body.
 */
package com.seldenix.ssp.ad.interstitial;

import android.app.Activity;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.base.AdGlobalState;
import com.seldenix.ssp.ad.manager.AdLoadCallback;

import java.lang.ref.WeakReference;

public class InterstitialAdLoader extends AdGlobalState<SAInterstitialAdLoadListener> {

    public int autoCloseTime = 5;

    public InterstitialAdLoader(WeakReference<Activity> reference, String appId, String posId, SAAllianceAdParams adParams,
                         SAInterstitialAdLoadListener adLoadListener, AdLoadCallback adLoadCallback) {
        super(reference,appId,posId,adParams,adLoadListener,adLoadCallback,"5","0");
    }

    public void onShow(Activity activity) {

    }
}
