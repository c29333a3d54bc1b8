package com.fl.saas.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    /** Decodes the bytes, or returns null when they are not an image the platform can decode. */
    public static Bitmap byteArrayToBitmap(byte[] bytes) {
        // Decodes the whole array from offset 0. A null array throws on bytes.length rather than
        // returning null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** A BitmapDrawable of the decoded bytes, or null when they do not decode. */
    public static Drawable byteArrayToDrawable(byte[] bytes) {
        Bitmap bitmap = byteArrayToBitmap(bytes);
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
