/*
 * Stand-in for the uni-app ad runtime (not served by any registry): base of a custom feed loader,
 * which hands the runtime its list of ads.
 */
package io.dcloud.api.custom.type.feed;

import android.app.Activity;

import io.dcloud.api.custom.base.UniAdCustomBase;
import io.dcloud.api.custom.base.UniAdSlot;

import java.util.List;

public abstract class UniAdCustomNativeAdLoader extends UniAdCustomBase {
    public abstract void load(Activity activity, UniAdSlot slot);

    public void onLoadSuccess(List<UniAdCustomNativeAd> ads) {
        host("onLoadSuccess", ads.size() + " ads");
    }
}
