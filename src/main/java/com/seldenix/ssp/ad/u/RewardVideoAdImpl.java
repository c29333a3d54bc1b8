package com.seldenix.ssp.ad.u;

import android.app.Activity;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.manager.AdLoadCallback;

import java.lang.ref.WeakReference;

// SKELETON: to be written
public class RewardVideoAdImpl extends RewardVideoAdLoader {
    public RewardVideoAdImpl(WeakReference<Activity> reference, String appId, String posId, SAAllianceAdParams adParams,
                             SARewardVideoAdLoadListener adLoadListener, AdLoadCallback adLoadCallback) {
        super(reference, appId, posId, adParams, adLoadListener, adLoadCallback);
    }

    @Override
    public void onActivityReady(Activity activity) {
    }
}
