/*
 * Counts down a fixed duration in 100 ms steps on one background scheduler thread and reports
 * elapsed and remaining seconds to a listener at each step. Calling start schedules the repeating
 * ticks. Calling pause cancels them but keeps the counters, so a later start resumes from there.
 * Calling stop resets the counters and shuts the executor down, and the next start replaces it.
 * The public calls and tick share one monitor, so counter updates and state changes never
 * interleave.
 */
package com.seldenix.ssp.ad.shake;

import com.seldenix.ssp.ad.utils.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ProgressTimer {
    private static final String TAG = "ADallianceLog";

    private long totalTime;
    private long remaining;
    private long elapsed;
    private long interval;

    private TimingListener listener;

    private ScheduledExecutorService executor;
    private ScheduledFuture future;

    private boolean running = false;

    private ProgressTimer(long duration, TimingListener listener) {
        this.totalTime = duration;
        this.interval = 100; // Update every 100ms.
        this.listener = listener;
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.elapsed = 0;
        this.remaining = duration;
    }

    /**
     * Returns null instead of throwing for a non-positive duration or a missing listener, so
     * callers must null-check the result.
     */
    public static ProgressTimer create(long duration, TimingListener listener) {
        if (duration <= 0 || listener == null) {
            return null;
        }
        return new ProgressTimer(duration, listener);
    }

    private synchronized void tick() {
        try {
            if (!running) {
                return;
            }

            elapsed += interval;
            remaining -= interval;
            if (listener != null) {
                listener.TimingProcess(toSeconds(elapsed), toSeconds(remaining));
                // Counters move in 100 ms steps, so a 250 ms duration fires at 100, 200 and 300 ms
                // elapsed; the third tick reports 0.3 and 0.0, then stop runs on this same thread.
                if (elapsed >= totalTime || remaining <= 0) {
                    stop();
                }
            }
        } catch (Exception e) { }
    }

    private static double toSeconds(long ms) {
        try {
            // Rounds to one decimal place: 1250 ms gives 12.5, which rounds to 13, which becomes
            // 1.3 seconds.
            return Math.round(ms / 1000.0 * 10) / 10.0;
        }catch(Exception e){}
        return 0;
    }

    public final synchronized void start() {
        try {
            if (running) {
                return;
            }
            Logger.log(TAG, "start Timing");
            running = true;
            if (executor.isShutdown()) {
                executor = Executors.newSingleThreadScheduledExecutor();
            }
            // The first tick comes one interval after start; after a pause the kept counters
            // continue, so a pause at 400 ms resumes from 400.
            future = executor.scheduleAtFixedRate(this::tick, interval, interval, TimeUnit.MILLISECONDS);
        }catch(Exception e){}
    }

    public final synchronized void pause() {
        try {
            if (!running) {
                return;
            }
            Logger.log(TAG, "pause Timing");
            running = false;
            if (future != null) {
                // A tick already waiting on the monitor sees running as false and returns without
                // counting.
                future.cancel(true);
            }
        }catch(Exception e){}
    }

    public final synchronized void stop() {
        try {
            Logger.log(TAG, "stop Timing");
            if (future != null) {
                future.cancel(true);
            }
            // Ends the worker thread; the next start makes a new one and runs the full duration.
            executor.shutdown();
            elapsed = 0;
            remaining = totalTime;
            running = false;
        }catch(Exception e){}
    }

    public interface TimingListener {
        void TimingProcess(double elapsedTime, double remainingTime);
    }
}
