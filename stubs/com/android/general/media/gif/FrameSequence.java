/*
 * A stand-in for the outside GIF decoder library, which no registry serves. It decodes through
 * the platform (BitmapFactory) and keeps only the first frame.
 */
package com.android.general.media.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FrameSequence {
    final Bitmap firstFrame;

    private FrameSequence(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
    }

    /** Throws IllegalArgumentException when the platform cannot decode the bytes. */
    public static FrameSequence decodeByteArray(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IllegalArgumentException("cannot decode the GIF data");
        }
        return new FrameSequence(bitmap);
    }
}
