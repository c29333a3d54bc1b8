/*
 * Stand-in for the uni-app ad runtime (not served by any registry): the host's side of a full
 * screen or splash loader, printing each callback.
 */
package io.dcloud.api.custom.base;

import android.app.Activity;

public abstract class UniAdCustomLoader extends UniAdCustomBase {
    public abstract void load(Activity activity, UniAdSlot slot);

    public abstract boolean isReady();

    public abstract void destroy();

    public void onLoadSuccess() {
        host("onLoadSuccess");
    }

    public void onAdClosed() {
        host("onAdClosed");
    }

    public void onAdSkip() {
        host("onAdSkip");
    }

    public void onAdPlayEnd() {
        host("onAdPlayEnd");
    }

    public void onAdPlayError(int code, String message) {
        host("onAdPlayError", code, message);
    }

    public void onReward() {
        host("onReward");
    }
}
