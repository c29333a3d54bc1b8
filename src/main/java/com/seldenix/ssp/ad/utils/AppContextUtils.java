package com.seldenix.ssp.ad.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.seldenix.ssp.ad.manager.AdSdkManager;

import java.lang.ref.WeakReference;

/**
 * Contexts for the SDK: the ad's activity, the application, and the activity on top, which is
 * followed from the SDK's first activity on.
 */
public final class AppContextUtils {
    /**
     * Weak so that a finished activity is not kept alive. It is empty until follow runs.
     */
    private static WeakReference<Activity> top = new WeakReference<>(null);
    private static boolean following;

    private AppContextUtils() {
    }

    /**
     * The callbacks are registered only once, however often follow is called. Later calls only set
     * the top activity.
     */
    public static synchronized void follow(Activity activity) {
        top = new WeakReference<>(activity);
        if (following) {
            return;
        }
        following = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle bundle) {
                top = new WeakReference<>(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // Creation or resumption marks an activity as top, so returning to an activity
                // restores it.
                top = new WeakReference<>(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Only the top activity's destruction clears it. A lower activity going away
                // leaves top as it is.
                if (top.get() == a) {
                    top = new WeakReference<>(null);
                }
            }
        });
    }

    public static Activity getTopActivity() {
        return top.get();
    }

    /**
     * The referenced activity, or the SDK's application context once it is gone.
     */
    public static Context getContext(WeakReference<Activity> reference) {
        Activity activity = reference == null ? null : reference.get();
        return activity != null ? activity : AdSdkManager.getInstance().getContext();
    }

    public static Context getAppContext(Context context) {
        // A null context gives null.
        return context == null ? null : context.getApplicationContext();
    }

    /**
     * Opens the URL (an ad's target or a six-element link) in the app that views it; an empty URL
     * does nothing.
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A context that is not an activity needs NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // A URL that no app can view, or any other start failure, is logged, not thrown.
            Logger.error("ADallianceLog", "open " + url + " failed: " + e.getMessage());
        }
    }
}
