/*
 * Feed ad events; a successful render delivers the ad's view, a failed one delivers a code and
 * message.
 */
package com.seldenix.ssp.ad.api.expressfeed;

import android.view.View;

public interface SAExpressFeedAdInteractionListener {
    void onAdClick();

    void onAdShow();

    void onRenderFail(int code, String message);

    void onRenderSuccess(View view);

    void onAdClose();
}
