package com.seldenix.ssp.ad.base;

import android.content.Context;
import android.text.TextUtils;

import com.seldenix.ssp.ad.manager.AdLogReporter;
import com.seldenix.ssp.ad.network.UrlUtils;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.TaskExecutor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends the SDK's report requests to the ad server, off the caller's thread.
 */
public final class ExposureReporter {
    private ExposureReporter() {
    }

    /**
     * Sends the exposure request of an ad: its exposure URL with the params in the query.
     */
    public static void report(Context context, String url, Map<String, String> params) {
        // An empty or null URL sends nothing and queues no task.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        send(UrlUtils.withParams(url, params), null);
    }

    /**
     * GETs the URL in the background, under the lock when one is given; returns at once.
     */
    public static void send(String url, Object lock) {
        // The request runs on the shared scheduler, so send returns before any network work
        // starts.
        TaskExecutor.getInstance().scheduler.execute(() -> {
            if (lock == null) {
                get(url);
            } else {
                // Callers that pass the same lock have their requests run one at a time.
                synchronized (lock) {
                    get(url);
                }
            }
        });
    }

    /**
     * The answer's status, or -1 when there is no answer.
     */
    public static int get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // With both timeouts at 5000 ms, a stuck request gives up after about 10 s at most.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Error statuses are returned as they are; -1 comes only from an exception.
            int code = connection.getResponseCode();
            connection.disconnect();
            Logger.debug("ADallianceLog", "report " + url + " -> " + code);
            return code;
        } catch (Exception e) {
            AdLogReporter.getInstance().error("003", "report failed: " + url, e);
            return -1;
        }
    }
}
