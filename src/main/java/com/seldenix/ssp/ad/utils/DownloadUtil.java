/*
 * Copies the body at a URL into a fixed file name in the given folder, on the TaskExecutor
 * scheduler, then reports to the listener on that same background thread.
 */
package com.seldenix.ssp.ad.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad's GIF into a folder as aaaccc.gif, in the background.
 */
public final class DownloadUtil {
    public static final String GIF_NAME = "aaaccc.gif";

    public interface DownloadListener {
        /**
         * Gets the folder that holds the downloaded file.
         */
        void onSuccess(File file);

        void onFailure(Exception exception);
    }

    private DownloadUtil() {
    }

    public static void download(String url, File dir, DownloadListener listener) {
        TaskExecutor.getInstance().scheduler.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status but 200, redirects included, goes to onFailure with no file written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("status " + connection.getResponseCode() + " for " + url);
                }
                dir.mkdirs();
                // Every download into one folder writes the same name, so a later download
                // overwrites the earlier file; both streams close before onSuccess runs.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, GIF_NAME))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                listener.onSuccess(dir);
            } catch (Exception e) {
                listener.onFailure(e);
            }
        });
    }
}
