package com.seldenix.ssp.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /**
     * Null when the stream is not an image.
     */
    public static Bitmap decode(Context context, InputStream inputStream) {
        // The stream stays open. Closing it is the caller's duty.
        return BitmapFactory.decodeStream(inputStream);
    }
}
