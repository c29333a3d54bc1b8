/*
 * Five entry points hand the runnable to one shared pool, so load, show and destroy work have no
 * ordering between them. runOnMainThread goes to a Handler bound to the main looper instead. Both
 * are created when the class loads.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The adapter's threads: every run goes off the caller's thread, but runOnMainThread, which posts
 * to the main looper.
 */
public final class ThreadPool {
    /**
     * A cached pool starts a new thread whenever none is idle and reuses idle ones, so a task
     * never waits behind another one.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadPool() {
    }

    public static void runLoad(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runShow(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runDestroy(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runOnWorkerThread(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        // post queues the runnable even when the caller is already on the main thread, so it runs
        // only after the caller returns.
        mainHandler.post(runnable);
    }
}
