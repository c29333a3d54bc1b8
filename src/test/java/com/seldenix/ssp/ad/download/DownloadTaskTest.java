/*
 * Exercises DownloadTask against an in-process HttpServer bound to a free local port. The handler
 * answers /a.png with a 30 by 20 PNG and every other path with 30000 zero bytes, adds a
 * Content-Disposition file name for /get, and holds /slow.apk's body until the release latch
 * opens. Each test drives startDownload with a Robolectric activity and a Recorder that counts
 * callbacks, then polls with await while idling the main looper. tearDown opens the latch so no
 * handler stays blocked, stops the server and puts SDK_INT back to 35, because the first test
 * lowers it.
 */
package com.seldenix.ssp.ad.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * There is one latch per test instance; it is counted down by the duplicate-start test or by
     * tearDown, whichever comes first.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private Activity activity;

    /**
     * One object serves as both the callback and the progress listener; the fields are volatile so
     * the polling test thread sees counts that may be written off the test thread.
     */
    static class Recorder implements DownloadTask.DownloadCallback, DownloadTask.ProgressListener {
        volatile int last, finished, failed;

        public void onProgressChange(int p) { last = p; }
        public void onDownloadFinished() { finished++; }
        public void onDownloadFailed() { failed++; }
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the first test's cache folder in a static map: forget it
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The width of 30 is what loadBitmapDecodesImageAndGivesNullForEmptyUrl expects back.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so /slow.apk waiting on the latch
        // doesn't hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.equals("/a.png") ? png.toByteArray() : new byte[30000];
            if (path.equals("/get")) {
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"shop.apk\"");
            }
            // Headers, with the full length, go out before the wait, so a request that only needs
            // the headers gets them while /slow.apk's body is held back.
            ex.sendResponseHeaders(200, body.length);
            try {
                if (path.equals("/slow.apk")) {
                    release.await();
                }
                ex.getResponseBody().write(body);
            } catch (Exception ignored) { // a start's name request hangs up after the headers
            }
            ex.close();
        });
        server.start();
        // getAddress gives the port actually chosen for the port 0 requested above.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void apkIsSavedUnderDispositionOrUrlNameThenNotifiedAndInstalled() throws Exception {
        // Each case pairs a path with the expected file name: the URL's last segment without its
        // query, the Content-Disposition name, and a plain segment downloaded with SDK_INT at 25.
        for (String[] c : new String[][] {{"/files/game.apk?v=2", "game.apk"}, {"/get?id=1", "shop.apk"}, {"/old.apk", "old.apk"}}) {
            Recorder r = new Recorder();
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", c[1].equals("old.apk") ? 25 : 35); // no channels below 26
            DownloadTask.startDownload(base + c[0], "App", r, activity, r);
            // Waits until an activity is started; the asserts below show this is the install
            // intent for the finished file.
            await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
            assertEquals(1, r.finished);
            // The file lands in the nmssp_download folder of the external cache dir with all 30000
            // bytes, and the last progress reported is 100.
            assertEquals(30000, new File(activity.getExternalCacheDir(), "nmssp_download/" + c[1]).length());
            assertEquals(100, r.last);
            // The install intent and the notification both point at this FileProvider content URI
            // for the saved file, not at a file path.
            String uri = "content://com.seldenix.ssp.ad.NMSSPFileProvider/nmssp_download/" + c[1];
            assertEquals(uri, shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
            // Picks the notification whose text is this case's file name, because the loop's
            // earlier notifications are returned too.
            Notification done = shadowOf(activity.getSystemService(NotificationManager.class))
                    .getAllNotifications().stream().filter(n -> c[1].equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
            assertEquals("下载完成 点击安装", done.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(uri, shadowOf(done.contentIntent).getSavedIntent().getDataString());
        }
    }

    @Test
    public void malformedUrlFailsAndFileStillDownloadingIsRefusedUntilCleared() throws Exception {
        Recorder r = new Recorder();
        // A string that isn't a URL ends in exactly one onDownloadFailed.
        DownloadTask.startDownload("no url", "App", r, activity, r);
        await(() -> r.failed == 1);
        String url = base + "/slow.apk";
        DownloadTask.startDownload(url, "App", r, activity, r);
        // urlToTask holds the URL while its download runs, and the latch keeps that download from
        // finishing here.
        await(() -> DownloadTask.urlToTask.containsKey(url));
        DownloadTask.startDownload(url, "App", r, activity, r);
        Thread.sleep(300); // its name request ends first
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one toast has been shown once the duplicate start has been handled.
        assertEquals(1, ShadowToast.shownToastCount());
        // Once the entry is cleared, the same URL starts again and a second toast appears. r is
        // shared, so finished reaching 2 after release counts two completed downloads of this URL.
        DownloadTask.clearDownloadTask(url);
        DownloadTask.startDownload(url, "App", r, activity, r);
        await(() -> ShadowToast.shownToastCount() == 2);
        release.countDown();
        await(() -> r.finished == 2);
    }

    @Test
    public void loadBitmapDecodesImageAndGivesNullForEmptyUrl() {
        assertEquals(30, DownloadTask.loadBitmap(base + "/a.png").getWidth());
        // An empty URL gives null instead of a bitmap.
        assertNull(DownloadTask.loadBitmap(""));
    }
}
