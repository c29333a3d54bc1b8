package com.seldenix.ssp.ad.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Lays the GIF's first frame over the container, filling it scaled down by scale around its
     * centre. The overlay is tagged with gifPath, so its owner can find it again.
     */
    public static void showGif(WeakReference<Activity> reference, ViewGroup container, String gifPath, float scale) {
        // Only the first frame is decoded, so the overlay never animates. A file that cannot be
        // decoded logs and adds nothing.
        Bitmap frame = BitmapFactory.decodeFile(gifPath);
        if (frame == null) {
            Logger.error("ADallianceLog", "GIF not decoded: " + gifPath);
            return;
        }
        // Once the activity is gone, the overlay is built on the SDK's application context.
        ImageView overlay = new ImageView(AppContextUtils.getContext(reference));
        overlay.setImageBitmap(frame);
        // Scaling uses the view's default centre pivot: 0.8 leaves a 10% margin on each side.
        overlay.setScaleX(scale);
        overlay.setScaleY(scale);
        overlay.setTag(gifPath);
        container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
