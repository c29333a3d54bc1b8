/*
 * Static wrappers over android.util.Log. debug and d accept any object as the tag and pass it
 * through tag(), while log, info, error and e pass their string tag straight to Log.d, Log.i or
 * Log.e.
 */
package com.seldenix.ssp.ad.utils;

import android.util.Log;

/**
 * The SDK's log; a tag that is not a string is logged under its class name.
 */
public final class Logger {
    private Logger() {
    }

    private static String tag(Object tag) {
        // A null tag throws a NullPointerException here: instanceof is false for null, so getClass
        // is called on it.
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    public static void debug(Object tag, String message) {
        Log.d(tag(tag), message);
    }

    public static void d(Object tag, String message) {
        Log.d(tag(tag), message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
