/*
 * Robolectric tests of the banner path. An AdServer serves a 40x10 PNG, a GIF and a per-test ad
 * JSON from the temporary folder. load() asks AdSdkManager for a banner for slot "pos" and records
 * each resource, load, error, show and click event in order. One test shows a PNG banner, checks
 * reports, the click and the sixElement links, then destroy. Another adds a gifUrl, waits for the
 * cached file, checks the overlay, then checks that detaching the container releases everything.
 * The last checks that a missing image errors once and that a silent server times out.
 */
package com.seldenix.ssp.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.banner.SABannerAd;
import com.seldenix.ssp.ad.api.banner.SABannerAdInteractionListener;
import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.seldenix.ssp.ad.manager.AdSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    /** A 3x2 GIF. */
    private static final byte[] GIF = ("GIF89a\3\0\2\0\201\0\0\377\0\0\377\377\377\0\0\0\0\0\0"
            + ",\0\0\0\0\3\0\2\0\0\2\5\4C0\4S\0;").getBytes(StandardCharsets.ISO_8859_1);
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    private Activity activity;
    private FrameLayout container;
    private SABannerAd banner;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Files in the folder root are what the tests address as /a.png and /a.gif on the server.
        Files.write(new File(folder.getRoot(), "a.png").toPath(), png.toByteArray());
        Files.write(new File(folder.getRoot(), "a.gif").toPath(), GIF);
        // ads/ must exist before load() writes ads/pos.json into it.
        folder.newFolder("ads");
        server = new AdServer(folder.getRoot(), 0);
        AdSdkManager.getInstance().setServerUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Serves one ad with that image and extra fields, and loads it as a banner. */
    private void load(String imageUrl, String fields) throws Exception {
        // fields is spliced in after exposureUrl, so it must be empty or start with a comma.
        String ad = "{\"ads\":[{\"adId\":\"b1\",\"ecpm\":\"12\",\"imageUrl\":\"" + imageUrl + "\",\"clickUrl\":"
                + "\"https://x.test/land\",\"exposureUrl\":\"" + server.url() + "/exposure\"" + fields + "}]}";
        Files.write(new File(folder.getRoot(), "ads/pos.json").toPath(), ad.getBytes(StandardCharsets.UTF_8));
        SAAllianceAdParams params = new SAAllianceAdParams();
        params.setPosId("pos");
        AdSdkManager.getInstance().createSAAllianceAd(activity).loadSABannerAd(params, container, new SABannerAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                events.add("error " + code + " " + message);
            }

            @Override
            public void onResourceLoad() {
                events.add("resource");
            }

            @Override
            public void onBannerAdLoad(SABannerAd ad) {
                // The cast reaches getECPM on BannerAdHolder; the served ecpm of "12" must come
                // out as "load 12".
                events.add("load " + ((BannerAdHolder) ad).getECPM());
                banner = ad;
                // The interaction listener is only set once the banner has loaded, so show and
                // click are recorded only for a loaded banner.
                ad.setBannerAdInteractionListener(new SABannerAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        events.add("show");
                    }

                    @Override
                    public void onAdClick() {
                        events.add("click");
                    }
                });
            }
        });
    }

    /** Runs the main looper, its clock ahead of real time, until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Each round moves the looper clock 20 ms per 10 ms slept, so delayed tasks such as
            // load timeouts come due about twice as fast as real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private boolean requested(String start) {
        // Matches by prefix, so whatever query string follows the "?" does not matter.
        return server.requests.stream().anyMatch(r -> r.startsWith(start));
    }

    private static String nextOpened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    private static Bitmap bitmapOf(android.view.View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void imageBannerShowsReportsOpensLinksAndDestroyReleases() throws Exception {
        activity.setContentView(container);
        load(server.url() + "/a.png", ",\"sixElement\":{\"appIntro\":\"https://x.test/intro\","
                + "\"permissionUrl\":\"https://x.test/perm\",\"privacyUrl\":\"https://x.test/privacy\"}");
        // Three things are awaited together: the show callback, the SDK's own show report, and a
        // hit on the ad's exposureUrl.
        await(() -> events.contains("show") && requested("GET /report/show?") && requested("GET /exposure?"));
        // resource comes before load, so the image is fetched before the banner is handed over.
        assertEquals(List.of("resource", "load 12", "show"), events);
        ViewGroup view = (ViewGroup) container.getChildAt(0);
        // The bitmap is kept so the test can check after destroy that it was recycled.
        Bitmap image = bitmapOf(view.getChildAt(0));
        assertEquals(40, image.getWidth());

        // Clicking the banner root records click, opens clickUrl, and sends the click report in
        // the background.
        view.performClick();
        assertEquals("click", events.get(3));
        assertEquals("https://x.test/land", nextOpened());
        await(() -> requested("GET /report/click?"));
        // The second child shows the sixElement links as ClickableSpans, and clicking each one
        // starts an activity for its URL.
        TextView links = (TextView) view.getChildAt(1);
        for (ClickableSpan link : ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)) {
            link.onClick(links);
        }
        // the latest start comes first
        assertEquals(List.of("https://x.test/privacy", "https://x.test/perm", "https://x.test/intro"),
                List.of(nextOpened(), nextOpened(), nextOpened()));

        banner.destroy();
        // destroy's removal must finish once the looper is drained, before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
        assertTrue(image.isRecycled());
    }

    @Test
    public void gifOverlayShowsAndDetachReleases() throws Exception {
        load(server.url() + "/a.png", ",\"gifUrl\":\"" + server.url() + "/a.gif\"");
        // The GIF is expected in the app's cache directory, in a folder named after adId b1, at
        // exactly this file name.
        File gif = new File(activity.getCacheDir(), "nmssp_gif/b1/aaaccc.gif");
        // Waiting for the full byte length means the overlay is only checked once the cached file
        // is complete.
        await(() -> events.contains("load 12") && gif.length() == GIF.length);
        activity.setContentView(container);
        // Once attached, the banner is child 0 and the GIF overlay child 1.
        assertEquals(2, container.getChildCount());
        ImageView overlay = (ImageView) container.getChildAt(1);
        assertEquals(3, bitmapOf(overlay).getWidth());
        // A delta of 0 demands the overlay's scale be exactly 0.7.
        assertEquals(0.7f, overlay.getScaleX(), 0f);
        Bitmap image = bitmapOf(((ViewGroup) container.getChildAt(0)).getChildAt(0));

        ((ViewGroup) container.getParent()).removeView(container);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
        assertTrue(image.isRecycled());
    }

    @Test
    public void failedImageReportsOnceAndSilentServerTimesOut() throws Exception {
        load(server.url() + "/missing.png", "");
        await(() -> !events.isEmpty());
        // Four more seconds of looper time let any later timeout fire, so the exact list proves
        // the failure was reported only once, with code 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("error 1 加载素材失败"), events);

        events.clear();
        // A backlog-1 socket that accepts connections but never replies, so the image fetch hangs
        // until the loader reports its timeout error.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            load("http://127.0.0.1:" + silent.getLocalPort() + "/a.png", "");
            await(() -> !events.isEmpty());
            assertEquals(List.of("error 1 加载超时导致素材不可用"), events);
        }
    }
}
