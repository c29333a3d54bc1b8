/*
 * Stand-in for the uni-app ad runtime (not served by any registry): base of a custom reward video
 * loader.
 */
package io.dcloud.api.custom.type.reward;

import android.app.Activity;

import io.dcloud.api.custom.base.UniAdCustomLoader;

public abstract class UniAdCustomRewardLoader extends UniAdCustomLoader {
    public abstract void show(Activity activity);
}
