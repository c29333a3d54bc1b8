/*
 * Display and click events of a native feed ad.
 */
package com.seldenix.ssp.ad.api.nativead;

public interface SANativeFeedAdInteractionListener {
    void onAdShow();

    void onAdClick();
}
