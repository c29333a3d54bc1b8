package com.seldenix.ssp.ad.download;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * Opens the HTTP(S) connection of a download.
 */
public class HttpDownloadSource {
    /**
     * The context is the caller's; opening a connection needs none.
     */
    public HttpDownloadSource(Context context) {
    }

    /**
     * Null when the URL can't be opened.
     */
    public HttpURLConnection open(String url) {
        // A null from here makes FileDownloader.start fail inside its catch.
        return DownloadTask.openConnection(url);
    }
}
