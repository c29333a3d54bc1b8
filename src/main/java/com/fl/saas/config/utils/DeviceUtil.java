package com.fl.saas.config.utils;

import android.os.Handler;
import android.os.Looper;

public class DeviceUtil {

    /** Runs the task on the main thread, after the tasks already queued there. */
    public static void postUI(Runnable runnable) {
        // Posting defers the task even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
