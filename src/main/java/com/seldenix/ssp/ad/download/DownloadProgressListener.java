package com.seldenix.ssp.ad.download;

// SKELETON: to be written
public interface DownloadProgressListener {
    void onProgress(int total, int current);

    void onDownloadFinished();
}
