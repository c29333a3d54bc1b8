package com.seldenix.ssp.ad.download;

import java.util.Map;

// SKELETON: to be written
public class FileDownloader {
    public static String saveDir;

    public static FileDownloader download(HttpDownloadSource source, Map<String, String> headers, DownloadProgressListener listener) {
        return new FileDownloader();
    }

    public void setDownloadInfo(DownloadInfo info) {
    }

    public void start(String url, String dir) {
    }
}
