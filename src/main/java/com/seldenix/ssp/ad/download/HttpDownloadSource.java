package com.seldenix.ssp.ad.download;

import android.content.Context;

// SKELETON: to be written
public class HttpDownloadSource {
    public HttpDownloadSource(Context context) {
    }
}
