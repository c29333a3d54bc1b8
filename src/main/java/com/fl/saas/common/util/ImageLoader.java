/*
 * Downloads an image by URL, decodes it and hands the result to callbacks, optionally resizing an
 * ImageView to keep the image's aspect ratio. Every public method funnels into loadImageBytes,
 * which fetches the file through YdHttp.getFile and reads the whole stream into a byte array. It
 * then applies a caller-supplied transform that turns the bytes into a Bitmap or Drawable, and
 * delivers the result or a YdError through DeviceUtil.postUI. The auto-size methods go through
 * loadImageDrawable and get a width-to-height ratio from the drawable's intrinsic size before it
 * is set on the view.
 */
package com.fl.saas.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.arch.core.util.Function;

import com.android.general.media.gif.FrameSequence;
import com.android.general.media.gif.FrameSequenceDrawable;
import com.fl.saas.common.util.feature.Consumer;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.net.IJsonDataTrans;
import com.fl.saas.config.utils.net.YdHttp;
import com.fl.saas.config.utils.net.bean.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class ImageLoader {

    public static void loadImage(String imgUrl, ImageView imageView) {
        // An empty URL or a null view returns silently, since this overload passes no failure
        // callback.
        if (TextUtils.isEmpty(imgUrl) || imageView == null) {
            return;
        }
        loadImageBitmap(imgUrl, bitmap -> imageView.setImageBitmap(bitmap));
    }

    public static void loadImageAutoHeight(String imgUrl, ImageView imageView) {
        loadImageAutoHeight(imgUrl, imageView, 0);
    }

    public static void loadImageAutoHeight(String imgUrl, ImageView imageView, int maxWidth) {
        loadImageAutoSize(imgUrl, imageView, ratio -> {
            Consumer<Integer> changeSize = (width -> {
                LayoutUtil.resizeLayoutParams(imageView, params -> {
                    // The ratio is width divided by height, so a 400x200 image (ratio 2.0) shown
                    // 300 wide gets a height of 150.
                    params.height = Math.round(width / ratio);
                    params.width = width;
                });
            });
            // With no positive maxWidth the view's own width is used, read inside View.post so it
            // is taken later on the UI thread rather than now, when layout may not have run yet.
            if (maxWidth <= 0) {
                imageView.post(() -> {
                    changeSize.accept(imageView.getWidth());
                });
            } else {
                changeSize.accept(maxWidth);
            }
        });
    }

    public static void loadImageAutoWidth(String imgUrl, ImageView imageView) {
        loadImageAutoWidth(imgUrl, imageView, 0);
    }

    public static void loadImageAutoWidth(String imgUrl, ImageView imageView, int maxHeight) {
        loadImageAutoSize(imgUrl, imageView, ratio -> {
            Consumer<Integer> changeSize = (height -> {
                LayoutUtil.resizeLayoutParams(imageView, params -> {
                    params.height = height;
                    // The width follows from the height, so a ratio of 0.5 at a height of 300
                    // gives a width of 150.
                    params.width = Math.round(height * ratio);
                });
            });
            if (maxHeight <= 0) {
                imageView.post(() -> {
                    changeSize.accept(imageView.getHeight());
                });
            } else {
                changeSize.accept(maxHeight);
            }
        });
    }

    public static void loadImageAutoSize(String imgUrl, ImageView imageView, Consumer<Float> ratioConsumer) {
        loadImageDrawable(imgUrl, drawable -> {
            int height = drawable.getIntrinsicHeight();
            // The ratio consumer runs before the drawable is set, so layout params change first.
            ratioConsumer.accept(((float) drawable.getIntrinsicWidth()) / height);
            imageView.setImageDrawable(drawable);
        });
    }

    public static void loadImageBitmap(String url, Consumer<Bitmap> success) {
        loadImageBitmap(url, success, null);
    }

    public static void loadImageBitmap(String url, Consumer<Bitmap> success, Consumer<YdError> failure) {
        // A null failure callback is allowed, and errors are then dropped.
        loadImageBytes(url, success, failure, ImageUtils::byteArrayToBitmap);
    }

    public static void loadImageDrawable(String url, Consumer<Drawable> success) {
        loadImageDrawable(url, success, null);
    }

    public static void loadImageDrawable(String url, Consumer<Drawable> success, Consumer<YdError> failure) {
        loadImageBytes(url, success, failure, bytes -> {
            // the file type is detected from the leading bytes only
            String fileType = FileTypeUtils.getFileType(Arrays.copyOfRange(bytes, 0, Math.min(bytes.length, 10)));
            Drawable drawable;
            // Only GIF data goes to FrameSequence, and all other types are decoded by ImageUtils.
            if ("gif".equals(fileType)) {
                try {
                    FrameSequence gifFrameSequence = FrameSequence.decodeByteArray(bytes);
                    FrameSequenceDrawable gifDrawable = new FrameSequenceDrawable(gifFrameSequence);
                    gifDrawable.setLoopBehavior(2);
                    drawable = gifDrawable;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed GIF decode yields null, which loadImageBytes reports as an "img
                    // load is null" error.
                    drawable = null;
                }
            } else {
                drawable = ImageUtils.byteArrayToDrawable(bytes);
            }
            return drawable;
        });
    }

    private static <T> void loadImageBytes(String url, Consumer<T> callback,
            Consumer<YdError> failure, Function<byte[], T> transform) {
        if (TextUtils.isEmpty(url)) {
            if (failure != null) {
                // This error is delivered directly on the calling thread, not through postUI.
                failure.accept(YdError.create(20405, "imgUrl is empty"));
            }
            return;
        }
        YdHttp.getFile(url, new IJsonDataTrans<InputStream>() {
            @Override
            public void onSuccess(Response<InputStream> response) {
                // Try-with-resources closes both the response stream and the buffer, even when
                // reading or decoding throws.
                try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        InputStream inputStream = response.getDate()) {
                    final int BUFFER_SIZE = 1024;
                    byte[] data = new byte[BUFFER_SIZE];
                    int count;
                    // Copies the stream in chunks of up to 1024 bytes until read returns -1 at end
                    // of stream.
                    while ((count = inputStream.read(data)) != -1) {
                        byteArrayOutputStream.write(data, 0, count);
                    }
                    byte[] bytes = byteArrayOutputStream.toByteArray();
                    // The transform runs in this callback before anything is posted, so only the
                    // finished result crosses to postUI.
                    T result = transform.apply(bytes);
                    DeviceUtil.postUI(() -> {
                        // A null result from the transform goes to the failure callback instead of
                        // the success callback.
                        if (result != null) {
                            callback.accept(result);
                        } else if (failure != null) {
                            failure.accept(YdError.create(20405, "img load is null"));
                        }
                    });
                } catch (Exception e) {
                    // Any exception from reading or from the transform ends here and becomes error
                    // 20405.
                    e.printStackTrace();
                    if (failure != null) {
                        DeviceUtil.postUI(() -> {
                            failure.accept(YdError.create(20405, "img load exception"));
                        });
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The HTTP layer's own code and message are passed on to the failure callback
                // unchanged.
                if (failure != null) {
                    DeviceUtil.postUI(() -> {
                        failure.accept(YdError.create(code, msg));
                    });
                }
            }
        });
    }
}
