package com.fl.saas.config.utils.net;

import com.fl.saas.config.utils.net.bean.Response;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YdHttp {
    /**
     * Each concurrent request gets its own thread, and idle threads are reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Fetches the URL on a background thread. A 2xx response hands over the open body stream,
     * which the callback must close. Any other status reports its code and message, and a
     * connection error reports -1 with the exception message. Both callbacks run on the
     * background thread.
     */
    public static void getFile(String url, IJsonDataTrans<InputStream> callback) {
        EXECUTOR.execute(() -> {
            InputStream body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                // Integer division keeps the hundreds. 204 / 100 is 2 and passes, while 304 / 100
                // is 3 and fails.
                if (code / 100 != 2) {
                    callback.onFailure(code, connection.getResponseMessage());
                    // The connection is closed only here. On success it stays open for the stream
                    // the callback reads.
                    connection.disconnect();
                    return;
                }
                body = connection.getInputStream();
            } catch (Exception e) {
                callback.onFailure(-1, e.getMessage());
                return;
            }
            // onSuccess is called outside the try, so an exception it throws is not reported as a
            // failure with -1.
            callback.onSuccess(new Response<>(body));
        });
    }
}
