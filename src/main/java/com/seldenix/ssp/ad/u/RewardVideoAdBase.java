/*
 * Base for reward video ads that keeps the caller's interaction listener, guarded by one static
 * lock.
 */
package com.seldenix.ssp.ad.u;

import com.seldenix.ssp.ad.api.reward.SARewardVideoAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.seldenix.ssp.ad.base.AdBase;

public abstract class RewardVideoAdBase extends AdBase implements SARewardVideoAd {
    /**
     * Static, so listener updates are serialized across every instance, not per ad.
     */
    public static final Object listenerLock = new Object();

    SARewardVideoAdInteractionListener interactionListener = null;

    @Override
    public void setRewardVideoAdInteractionListener(SARewardVideoAdInteractionListener listener) {
        synchronized (listenerLock) {
            // Readers must synchronize on the same lock to be sure of seeing this write.
            interactionListener = listener;
        }
    }

}
