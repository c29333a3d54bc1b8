package com.seldenix.ssp.ad.download;

/**
 * The file a download is saved under, and the URL it comes from.
 */
public class DownloadInfo {
    public final String fileName;
    public final String url;

    /**
     * FileDownloader.start saves under fileName and takes the URL as its own argument.
     */
    public DownloadInfo(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }
}
