/*
 * Native feed load outcome: the list of ads, or an error.
 */
package com.seldenix.ssp.ad.api.nativead;

import java.util.List;

public interface SANativeFeedAdLoadListener {
    void onError(int code, String message);

    void onNativeFeedAdLoad(List<SANativeFeedAd> ads);
}
