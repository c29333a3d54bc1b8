/*
 * Robolectric tests of ImageLoader against a local JDK HttpServer. The server serves a 30x20 PNG,
 * a GIF and a non-image body from memory and answers 404 for any other path. The tests check that
 * loadImage sets a drawable on a view, and that loadImageDrawable yields a FrameSequenceDrawable
 * for the GIF and a BitmapDrawable for the PNG. They also check that the auto-size methods set the
 * other dimension from the image's ratio, and that bad input reaches the failure callback with a
 * code.
 */
package com.fl.saas.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.android.general.media.gif.FrameSequenceDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /** A 3x2 GIF. */
    private static final byte[] GIF = ("GIF89a\3\0\2\0\201\0\0\377\0\0\377\377\377\0\0\0\0\0\0"
            + ",\0\0\0\0\3\0\2\0\0\2\5\4C0\4S\0;").getBytes(StandardCharsets.ISO_8859_1);
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The map is keyed by request path. Any path not in it gets a 404 with no body.
        Map<String, byte[]> files = Map.of("/a.png", png.toByteArray(), "/a.gif", GIF,
                "/bad.png", "not an image".getBytes(StandardCharsets.UTF_8));
        // Port 0 makes the system pick a free port; backlog 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 means no response body. For found files the exact length lets the
            // client read precisely those bytes.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange completes the response, so the client's read can finish.
            exchange.close();
        });
        // No executor is set, so the server handles requests on its own thread.
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds; the fetch itself runs on another thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadImagePutsPngIntoView() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.loadImage(base + "/a.png", view);
        await(() -> view.getDrawable() != null);
        // Intrinsic width 30 shows the PNG was put in the view at its own width.
        assertEquals(30, view.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void loadImageDrawableDecodesGifAndPng() throws Exception {
        Drawable[] got = new Drawable[2];
        // Both fetches run at once, and each callback fills its own slot, so the order they arrive
        // in does not matter.
        ImageLoader.loadImageDrawable(base + "/a.gif", d -> got[0] = d);
        ImageLoader.loadImageDrawable(base + "/a.png", d -> got[1] = d);
        await(() -> got[0] != null && got[1] != null);
        assertTrue(got[0] instanceof FrameSequenceDrawable);
        assertEquals(3, got[0].getIntrinsicWidth());
        assertEquals(2, got[0].getIntrinsicHeight());
        assertTrue(got[1] instanceof BitmapDrawable);
    }

    @Test
    public void autoSizeScalesViewByImageRatio() throws Exception {
        ImageView byWidth = new ImageView(RuntimeEnvironment.getApplication());
        ImageView byHeight = new ImageView(RuntimeEnvironment.getApplication());
        // For the 30x20 image, width 300 gives height 300 * 20 / 30 = 200, and height 40 gives
        // width 40 * 30 / 20 = 60.
        ImageLoader.loadImageAutoHeight(base + "/a.png", byWidth, 300);
        ImageLoader.loadImageAutoWidth(base + "/a.png", byHeight, 40);
        await(() -> byWidth.getDrawable() != null && byHeight.getDrawable() != null);
        assertEquals(200, byWidth.getLayoutParams().height);
        assertEquals(60, byHeight.getLayoutParams().width);
    }

    @Test
    public void emptyUrlMissingFileAndBadBytesReachFailure() throws Exception {
        // Robolectric's legacy graphics (the only kind on linux arm64) would otherwise decode any bytes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        List<Integer> codes = new ArrayList<>();
        for (String url : new String[] {"", base + "/missing", base + "/bad.png"}) {
            ImageLoader.loadImageDrawable(url, d -> fail("decoded " + url), e -> codes.add(e.code));
        }
        await(() -> codes.size() == 3);
        // Failure callbacks may arrive in any order, hence the sort before comparing.
        Collections.sort(codes);
        // The missing path gets the server's 404 as its code. The bad bytes come back with status
        // 200, so they cannot be the 404 and must be one 20405. The empty URL never reaches the
        // server, which makes it the other 20405.
        assertEquals(List.of(404, 20405, 20405), codes);
    }
}
