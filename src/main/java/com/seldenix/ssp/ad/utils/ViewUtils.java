package com.seldenix.ssp.ad.utils;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

// SKELETON: to be written
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void showGif(WeakReference<Activity> reference, ViewGroup container, String gifPath, float scale) {
    }
}
