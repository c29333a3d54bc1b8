/*
 * Holds one process-wide pair created when the class loads: a scheduled pool for delayed or
 * repeating background work, and a Handler for main-thread work, both reached through getInstance.
 */
package com.seldenix.ssp.ad.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's background scheduler and its main-thread handler.
 */
public final class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    /**
     * With two core threads, a third task that is due while two are running waits for one of them
     * to finish.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    public final Handler handler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }
}
