/*
 * Sets up a native feed ad loader by passing the activity, ids, params and both callbacks to the
 * shared AdGlobalState base, along with two fixed string codes.
 */
package com.seldenix.ssp.ad.t;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.manager.AdLoadCallback;
import com.seldenix.ssp.ad.base.AdGlobalState;

import java.lang.ref.WeakReference;

public class NativeFeedAdLoader extends AdGlobalState<SANativeFeedAdLoadListener> {
    protected ViewGroup adContainer = null;
    /**
     * Public and non-final, so callers may overwrite this default of 3 after construction.
     */
    public int adCount = 3;

    public NativeFeedAdLoader(WeakReference<Activity> activity, String appId, String slotId,
                              SAAllianceAdParams adParams, SANativeFeedAdLoadListener adLoadListener,
                              AdLoadCallback adLoadCallback ) {
        // The two trailing codes are the same for every instance of this loader.
        super(activity, appId, slotId, adParams, adLoadListener, adLoadCallback, "3", "1");
    }
}
