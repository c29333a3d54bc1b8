package com.seldenix.ssp.ad.base;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.manager.AdLoadCallback;
import com.seldenix.ssp.ad.manager.AdLogReporter;
import com.seldenix.ssp.ad.manager.AdSdkManager;
import com.seldenix.ssp.ad.network.UrlUtils;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every loader: asks the ad server for the ads of its position, hands them to
 * {@link #onAdLoaded(List)} on the main thread, reports each failure to its AdLoadCallback, and
 * sends the ad's events to the server.
 */
public class AdGlobalState<T> {
    /**
     * Failure codes of this class. onLoadFail turns them into ints, so "40003" reaches the
     * callback as 40003.
     */
    public static final String CODE_NO_SERVER = "40000";
    public static final String CODE_NO_ANSWER = "40001";
    public static final String CODE_ERROR_STATUS = "40002";
    public static final String CODE_NO_AD = "40003";
    public static final String CODE_UNREADABLE = "40004";

    /**
     * When set, DownloadTask skips the handling of the next finished download once, and clears it.
     */
    public static boolean skipFinish = false;

    public final WeakReference<Activity> reference;
    public final String appId;
    public final String posId;
    public final SAAllianceAdParams params;
    public final T loadListener;
    public final AdLoadCallback adLoadCallback;
    /**
     * The ad type code the server is asked for, and "1" when the request takes several ads.
     */
    public final String adType;
    public final String multiple;
    /**
     * Handed to ExposureReporter.send with every event this loader reports.
     */
    public final Object lock = new Object();

    /**
     * Null until a request succeeds. While it is null, reportEvent sends nothing.
     */
    public SAAllianceAdData adInfo;
    public String exposureUrl;
    public Map<String, String> exposureParams;
    public ExposureListener exposureListener;
    /**
     * 0 means not tracking. Otherwise it holds the uptime at which tracking started.
     */
    private long trackingSince;

    public interface ExposureListener {
        void onExposed();
    }

    public AdGlobalState(WeakReference<Activity> reference, String appId, String posId, SAAllianceAdParams params,
                         T loadListener, AdLoadCallback adLoadCallback, String adType, String multiple) {
        this.reference = reference;
        this.appId = appId;
        this.posId = posId;
        this.params = params;
        this.loadListener = loadListener;
        this.adLoadCallback = adLoadCallback;
        this.adType = adType;
        this.multiple = multiple;
    }

    /**
     * Requests up to count ads in the background, with what the params ask for (the image size, and
     * the reward video's user and extra info when set). The first ad becomes adInfo.
     */
    public void load(int count) {
        String server = AdSdkManager.getInstance().getServerUrl();
        // This failure is reported before any background work, yet still through the main-thread
        // post.
        if (TextUtils.isEmpty(server)) {
            onLoadFail(CODE_NO_SERVER, "ad server not set");
            return;
        }
        Map<String, Object> query = new HashMap<>();
        query.put("appId", appId);
        query.put("adType", adType);
        query.put("count", count);
        // Unset sizes are sent as 0.
        query.put("width", params.getImageAcceptedWidth());
        query.put("height", params.getImageAcceptedHeight());
        query.put("userId", params.getUserId());
        query.put("extra", params.getExtraInfo());
        // posId is encoded as one path segment, so a slash in it cannot add a path level.
        String url = UrlUtils.withParams(server + "/ads/" + Uri.encode(posId) + ".json", query);
        // The network call runs on the scheduler. Only results and failures come back to the main
        // thread.
        TaskExecutor.getInstance().scheduler.execute(() -> request(url, count));
    }

    private void request(String url, int count) {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 5 s to connect and 5 s per read. A stall past either ends as CODE_NO_ANSWER through
            // the catch.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            // Only 200 is accepted. Other 2xx statuses fail here too, unlike in YdHttp.
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                onLoadFail(CODE_ERROR_STATUS, "ad server answered " + status);
                return;
            }
            // The stream is closed whether reading ends normally or throws.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever the response headers say.
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            onLoadFail(CODE_NO_ANSWER, "no answer from the ad server: " + e.getMessage());
            return;
        }
        List<SAAllianceAdData> ads = new ArrayList<>();
        try {
            // A body that is not JSON, has no "ads" array, or holds an ad that throws while being
            // read fails as CODE_UNREADABLE.
            JSONArray array = new JSONObject(body).getJSONArray("ads");
            // Ads beyond count are dropped. With count 3 and 5 ads in the answer, 3 are kept.
            for (int i = 0; i < array.length() && i < count; i++) {
                ads.add(new SAAllianceAdData(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            onLoadFail(CODE_UNREADABLE, "unreadable answer: " + e.getMessage());
            return;
        }
        // An empty array, or a count of 0, ends as CODE_NO_AD.
        if (ads.isEmpty()) {
            onLoadFail(CODE_NO_AD, "no ad for " + posId);
            return;
        }
        // adInfo is set on the background thread, before onAdLoaded runs on the main thread.
        setAdInfo(ads.get(0));
        TaskExecutor.getInstance().handler.post(() -> onAdLoaded(ads));
    }

    /**
     * Makes the ad this loader's adInfo, with its exposure URL and params.
     */
    protected void setAdInfo(SAAllianceAdData ad) {
        adInfo = ad;
        exposureUrl = ad.exposureUrl;
        // A fresh map for each ad, so the previous ad's params are not carried over.
        exposureParams = new HashMap<>();
        exposureParams.put("posId", posId);
        exposureParams.put("adId", ad.adId);
    }

    /**
     * Receives the loaded ads on the main thread; the loaders that make ads override it.
     */
    protected void onAdLoaded(List<SAAllianceAdData> ads) {
    }

    /**
     * Hands the failure to the AdLoadCallback on the main thread; a code that is not a number is
     * reported as -1.
     */
    public void onLoadFail(String code, String message) {
        Logger.error("ADallianceLog", "load fail " + posId + ": " + code + ", " + message);
        int errorCode;
        try {
            // For example "40003" gives 40003, while "abc" or null gives -1.
            errorCode = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            errorCode = -1;
        }
        final int reported = errorCode;
        // Posted even from the main thread, so the error arrives after the current task.
        TaskExecutor.getInstance().handler.post(() -> {
            // Without a callback the failure is only logged.
            if (adLoadCallback != null) {
                adLoadCallback.onError(reported, message);
            }
        });
    }

    /**
     * A load failure whose reason goes to the SDK's log.
     */
    public void reportLoadError(String reason, String code, String message) {
        // The reason goes only to the SDK log. The message goes to the callback.
        AdLogReporter.getInstance().report(code, reason, null);
        onLoadFail(code, message);
    }

    /**
     * x and y are sent as query values unchanged. The banner passes empty strings.
     */
    public void reportShow(String x, String y, Object lock) {
        reportEvent("show", x, y, lock);
    }

    public void reportMute(String x, String y, Object lock) {
        reportEvent("mute", x, y, lock);
    }

    public void reportUnmute(String x, String y, Object lock) {
        reportEvent("unmute", x, y, lock);
    }

    public void reportClick(String x, String y, Object lock) {
        reportEvent("click", x, y, lock);
    }

    /**
     * Sends an event of the loaded ad to the server as GET /report/{event}.
     */
    public void reportEvent(String event, String x, String y, Object lock) {
        String server = AdSdkManager.getInstance().getServerUrl();
        // Events without a server or before a successful load are dropped silently.
        if (TextUtils.isEmpty(server) || adInfo == null) {
            return;
        }
        Map<String, Object> query = new HashMap<>();
        query.put("posId", posId);
        query.put("adId", adInfo.adId);
        query.put("x", x);
        query.put("y", y);
        // The event name becomes the last path segment as given: show, mute, unmute or click from
        // the methods above.
        ExposureReporter.send(UrlUtils.withParams(server + "/report/" + event, query), lock);
    }

    /**
     * Tracking marks how long the ad stays on screen; stopping logs that time.
     */
    public void startTracking() {
        // Uptime rather than wall-clock time, so clock changes do not alter the logged duration.
        trackingSince = SystemClock.uptimeMillis();
    }

    public void stopTracking() {
        // Stopping without a start, or a second time, logs nothing.
        if (trackingSince > 0) {
            Logger.debug(this, posId + " shown for " + (SystemClock.uptimeMillis() - trackingSince) + " ms");
            trackingSince = 0;
        }
    }
}
