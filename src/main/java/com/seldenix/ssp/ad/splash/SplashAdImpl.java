package com.seldenix.ssp.ad.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdInteractionListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.seldenix.ssp.ad.base.AdGlobalState;
import com.seldenix.ssp.ad.manager.AdLoadCallback;

import java.lang.ref.WeakReference;

// SKELETON: to be written
public class SplashAdImpl extends AdGlobalState<SASplashAdLoadListener> implements SASplashAd {
    public SplashAdImpl(WeakReference<Activity> reference, String appId, String posId, SAAllianceAdParams params,
                        SASplashAdLoadListener loadListener, AdLoadCallback adLoadCallback, View skipView, int timeout) {
        super(reference, appId, posId, params, loadListener, adLoadCallback, "1", "0");
    }

    public void show(ViewGroup container) {
    }

    @Override
    public String getECPM() {
        return null;
    }

    @Override
    public void setSplashAdInteractionListener(SASplashAdInteractionListener listener) {
    }

    @Override
    public void destroy() {
    }
}
