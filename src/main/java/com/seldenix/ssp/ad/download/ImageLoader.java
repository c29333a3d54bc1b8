package com.seldenix.ssp.ad.download;

import android.graphics.Bitmap;

import com.seldenix.ssp.ad.utils.TaskExecutor;

import java.io.IOException;

/**
 * Loads an ad's image in the background through {@link DownloadTask#loadBitmap(String)} and hands
 * the result to its listener on the main thread.
 */
public final class ImageLoader {
    public interface ImageLoadListener {
        void onSuccess(String url, Bitmap bitmap);

        void onFailure(String url, Exception exception);
    }

    private ImageLoader() {
    }

    public static void load(String url, ImageLoadListener listener) {
        TaskExecutor.getInstance().scheduler.execute(() -> {
            // The fetch runs on the scheduler thread; a null bitmap becomes onFailure with an
            // IOException.
            Bitmap bitmap = DownloadTask.loadBitmap(url);
            // Both outcomes reach the listener through the executor's handler, never on the fetch
            // thread.
            TaskExecutor.getInstance().handler.post(() -> {
                if (bitmap != null) {
                    listener.onSuccess(url, bitmap);
                } else {
                    listener.onFailure(url, new IOException("image not loaded: " + url));
                }
            });
        });
    }
}
