/*
 * Load state for a reward video placement. The constructor passes the activity reference, app and
 * position ids, params, load listener and load callback to AdGlobalState, together with the fixed
 * strings "6" and "0".
 */
package com.seldenix.ssp.ad.u;

import android.app.Activity;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.manager.AdLoadCallback;
import com.seldenix.ssp.ad.base.AdGlobalState;

import java.lang.ref.WeakReference;

public class RewardVideoAdLoader extends AdGlobalState<SARewardVideoAdLoadListener> {
    /**
     * Public and mutable. It starts at 6, matching the string "6" passed to the parent.
     */
    public int adType = 6;

    public RewardVideoAdLoader(WeakReference<Activity> activityWrReference,
                               String appId,
                               String posId,
                               SAAllianceAdParams adParams,
                               SARewardVideoAdLoadListener adLoadListener,
                               AdLoadCallback mAdLoadCallback) {
        super(activityWrReference,
                appId,
                posId,
                adParams,
                adLoadListener,
                mAdLoadCallback,
                "6",
                "0"
        );
    }

    /**
     * Empty hook; calling it has no effect in this class.
     */
    public void onActivityReady(Activity activity) {

    }
}
