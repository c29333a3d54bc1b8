/*
 * Stand-in for the uni-app ad runtime (not served by any registry): base of a custom splash loader.
 */
package io.dcloud.api.custom.type.splash;

import android.view.ViewGroup;

import io.dcloud.api.custom.base.UniAdCustomLoader;

public abstract class UniAdCustomSplashLoader extends UniAdCustomLoader {
    public abstract void show(ViewGroup container);
}
