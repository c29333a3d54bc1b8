package com.seldenix.ssp.ad.download;

import com.seldenix.ssp.ad.utils.CrashHandler;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Fetches one file into a folder on its own thread, telling its listener each chunk and the end.
 */
public class FileDownloader {
    /**
     * The folder of the latest download.
     */
    public static String saveDir;

    private final HttpDownloadSource source;
    private final DownloadProgressListener listener;
    private DownloadInfo info;

    private FileDownloader(HttpDownloadSource source, DownloadInfo info, DownloadProgressListener listener) {
        this.source = source;
        this.info = info;
        this.listener = listener;
    }

    /**
     * A downloader over the source; the info (the file name to save under) may be null here and
     * given later through setDownloadInfo, before start.
     */
    public static FileDownloader download(HttpDownloadSource source, DownloadInfo info, DownloadProgressListener listener) {
        return new FileDownloader(source, info, listener);
    }

    public void setDownloadInfo(DownloadInfo info) {
        this.info = info;
    }

    /**
     * Saves the URL's body as dir/fileName in the background; a failure is logged and ends the
     * download without onDownloadFinished.
     */
    public void start(String url, String dir) {
        Thread thread = new Thread(() -> {
            try {
                // A null connection throws on the next line, and the catch below logs it like any
                // other failure.
                HttpURLConnection connection = source.open(url);
                // This is -1 when the server sends no length, so onProgress may get a total of -1.
                int total = connection.getContentLength();
                // Both streams close even on failure; a null info throws here and ends in the
                // catch.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, info.fileName))) {
                    byte[] buffer = new byte[8192];
                    int current = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        // This is called on the download thread after each write, so current
                        // counts bytes already written.
                        listener.onProgress(total, current);
                    }
                }
            } catch (Exception e) {
                Logger.error("ADallianceLog", "download " + url + " failed: " + e.getMessage());
                return;
            }
            // This runs only after both streams have closed, so the file is complete when the
            // listener hears of it.
            listener.onDownloadFinished();
        });
        // This catches what escapes the try, such as an exception thrown from onDownloadFinished.
        thread.setUncaughtExceptionHandler(CrashHandler.handler);
        thread.start();
    }
}
