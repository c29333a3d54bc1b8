package com.seldenix.ssp.ad.utils;

import com.seldenix.ssp.ad.manager.AdLogReporter;

/**
 * Keeps an uncaught fault of an SDK thread in the SDK's log instead of ending the app.
 */
public final class CrashHandler {
    /**
     * A Throwable that is not an Exception, such as an Error, is wrapped for the reporter.
     */
    public static final Thread.UncaughtExceptionHandler handler = (thread, e) ->
            AdLogReporter.getInstance().error("004", "uncaught in " + thread.getName(), e instanceof Exception ? (Exception) e : new Exception(e));

    private CrashHandler() {
    }
}
