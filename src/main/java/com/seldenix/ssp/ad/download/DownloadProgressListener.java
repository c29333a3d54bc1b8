package com.seldenix.ssp.ad.download;

/**
 * Hears a FileDownloader on its download thread.
 */
public interface DownloadProgressListener {
    /**
     * After each chunk: the bytes expected (Content-Length) and the bytes saved so far.
     */
    void onProgress(int total, int current);

    /**
     * The whole file is saved.
     */
    void onDownloadFinished();
}
