package com.seldenix.ssp.ad.network;

import android.net.Uri;

import java.util.Map;

public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * The last path segment without its extension, e.g. "game" for http://host/files/game.apk?x=1.
     */
    public static String getFileNameFromUrl(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole, so ".apk" stays ".apk".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The URL with each param appended to its query; null values are left out.
     */
    public static String withParams(String url, Map<String, ?> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Existing query params are kept. A key that is already present is added
                    // again, not replaced.
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build().toString();
    }
}
