/*
 * Robolectric tests of SplashAdLoader, with host overridden to collect each callback and its first
 * argument. Setup serves an 8x8 PNG and one ad for slot p1 from a temporary folder. One test
 * covers a full show with click, skip and bid notices. Another covers a five-second countdown that
 * ends in onAdPlayEnd unless destroy comes first. A third covers load failures, including a
 * request that fails only after the timeout and must not be reported twice.
 */
package app.ads.alliance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;
import com.seldenix.ssp.ad.manager.AdSdkManager;
import io.dcloud.api.custom.base.UniAdSlot;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SplashAdLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A CopyOnWriteArrayList, because callbacks may be added from worker threads while the test
     * thread reads the list.
     */
    private final List<String> host = new CopyOnWriteArrayList<>();
    private AdServer server;
    /**
     * JUnit creates a new test instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private SplashAdLoader loader;

    @Before
    public void setUp() throws Exception {
        server = new AdServer(folder.getRoot(), 0);
        AdSdkManager.getInstance().setServerUrl(server.url());
        // The PNG sits in the folder root, which the ad JSON addresses as /s.png on the server.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(folder.newFile("s.png")));
        Files.writeString(new File(folder.newFolder("ads"), "p1.json").toPath(), "{\"ads\":[{\"adId\":\"a1\",\"ecpm\":\"88\","
                + "\"imageUrl\":\"" + server.url() + "/s.png\",\"clickUrl\":\"https://example.com/x\"}]}");
        loader = new SplashAdLoader() {
            @Override
            protected void host(String callback, Object... args) {
                // Only the first argument is kept, for example "onBidSuccess 90"; calls with no
                // arguments record the bare callback name.
                host.add(callback + (args.length > 0 ? " " + args[0] : ""));
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static UniAdSlot slot(String id) {
        return new UniAdSlot(id, 0, null, null);
    }

    /** One second at a time, as a clock would. */
    private static void advance(int seconds) {
        // Five calls move the looper clock 5 s, and each call runs every task that comes due
        // within its second.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private ViewGroup loadAndShow(FrameLayout container) throws InterruptedException {
        loader.setBidType(1);
        loader.load(activity, slot("p1"));
        await(() -> host.contains("onLoadSuccess"));
        activity.setContentView(container);
        loader.show(container);
        await(() -> host.contains("onAdShow"));
        // The container's first child is the splash root. Its first child is the ad group, which
        // holds the image at index 0 and the skip label at index 1.
        return (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void showsAdAndReportsClickSkipAndBids() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        ViewGroup ad = loadAndShow(container); // image, skip
        ad.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/x", intent.getDataString());
        // The label still reads 5 because no looper time has passed since show.
        assertEquals("跳过 5", ((TextView) ad.getChildAt(1)).getText().toString());
        ad.getChildAt(1).performClick();
        // Skipping removes the splash from the container at once.
        assertEquals(0, container.getChildCount());
        loader.onBidSuccess(90, 88);
        loader.onBidFail(100, 2);
        // Comparing the exact list also proves that no onAdPlayEnd and no duplicate callback was
        // sent, and that callbacks arrived in this order.
        assertEquals(List.of("setBidPrice 88", "onLoadSuccess", "onAdShow", "onAdClicked", "onAdSkip", "onBidSuccess 90",
                "onBidFail 100"), host);
        // Reports and bid notices are sent in the background, so each path is awaited instead of
        // asserted right away.
        for (String path : new String[]{"report/show", "report/click", "bid/win", "bid/lose"}) {
            await(() -> server.requests.toString().contains("GET /" + path + "?"));
        }
    }

    @Test
    public void countdownEndsInPlayEndUnlessDestroyed() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        loadAndShow(container);
        // After five one-second steps the countdown ends: the last callback is onAdPlayEnd and the
        // splash is removed.
        advance(5);
        assertEquals("onAdPlayEnd", host.get(host.size() - 1));
        assertEquals(0, container.getChildCount());
        host.clear();
        ImageView image = (ImageView) loadAndShow(container).getChildAt(0);
        // destroy finishes asynchronously, and isReady turning false marks it done. After that the
        // countdown must stay silent and the image's drawable must be cleared.
        loader.destroy();
        await(() -> !loader.isReady());
        advance(5);
        assertFalse(host.contains("onAdPlayEnd"));
        assertNull(image.getDrawable());
    }

    @Test
    public void loadFailuresReportTheirCodesOnce() throws Exception {
        // The first two failures are an empty slot id and a null activity; the third is slot
        // "none", for which no JSON is served. Advancing 3 s after exactly three callbacks gives
        // any late duplicate a chance to show up.
        loader.load(activity, slot(""));
        loader.load(null, slot("p1"));
        loader.load(activity, slot("none"));
        await(() -> host.size() == 3);
        advance(3);
        // This socket accepts the connection but never answers. advance(3) carries the loader past
        // its timeout, so it reports 36222454. The sockets are closed only after that, so the
        // request's own failure comes late and the final list shows it was dropped.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AdSdkManager.getInstance().setServerUrl("http://127.0.0.1:" + silent.getLocalPort());
            loader.load(activity, slot("p1"));
            // accept waits at most 5 s of real time, so a loader that never connects fails the
            // test instead of hanging it.
            silent.setSoTimeout(5000);
            Socket request = silent.accept();
            advance(3);
            silent.close();
            request.close(); // the request fails now, after the timeout: dropped
            // Drains the looper for about half a second so a late failure callback would have time
            // to arrive.
            for (int i = 0; i < 50; i++, Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(List.of("onLoadFail 36222451", "onLoadFail 36222452", "onLoadFail 40002", "onLoadFail 36222454"), host);
    }
}
