/*
 * Stand-in for the uni-app ad runtime (not served by any registry): base of a custom interstitial
 * loader.
 */
package io.dcloud.api.custom.type.interstitial;

import android.app.Activity;

import io.dcloud.api.custom.base.UniAdCustomLoader;

public abstract class UniAdCustomInterstitialLoader extends UniAdCustomLoader {
    public abstract void show(Activity activity);
}
