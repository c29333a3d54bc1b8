/*
 * Stand-in for the uni-app ad runtime (not served by any registry): one feed ad as the runtime
 * sees it; the runtime calls render, then takes getNativeAd's view.
 */
package io.dcloud.api.custom.type.feed;

import android.view.View;

import io.dcloud.api.custom.base.UniAdCustomBase;

public abstract class UniAdCustomNativeAd extends UniAdCustomBase {
    public abstract void render();

    public abstract View getNativeAd();

    public abstract void destroy();

    public void onRenderSuccess() {
        host("onRenderSuccess");
    }

    public void onRenderFail(int code, String message) {
        host("onRenderFail", code, message);
    }

    public void onAdClosed(String reason) {
        host("onAdClosed", reason);
    }
}
