package com.seldenix.ssp.ad.download;

// SKELETON: to be written
public class DownloadInfo {
    public DownloadInfo(String fileName, String url) {
    }
}
