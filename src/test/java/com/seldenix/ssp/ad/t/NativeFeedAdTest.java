/*
 * Tests the feed ad path end to end against a loopback ad server and a host stub that prints each
 * callback it receives. The test serves three ads (an image ad, a video ad and a click-only ad)
 * and loads them through an AllianceNativeAdLoader subclass that also collects them. It renders
 * and shows the first two, then closes the image ad through its dialog. It checks that detaching
 * the video ad's view stops playback, dismisses its dialog and unregisters its receiver. Finally
 * it binds the third ad to an app-owned container and taps it. Each step waits on text from the
 * host's printed output or the server's request log.
 */
package com.seldenix.ssp.ad.t;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.*;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.api.nativead.*;
import com.seldenix.ssp.ad.manager.AdSdkManager;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import adserver.AdServer;
import app.ads.alliance.*;
import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

/** The feed through the adapter (the host stand-in prints what it gets), and the native binding. */
@RunWith(RobolectricTestRunner.class)
public class NativeFeedAdTest {
    /**
     * The folder's root is the directory the ad server serves files from, so the files written
     * into it are the server's answers.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Collects everything printed after stdout is redirected, which includes the host stub's
     * "host: ..." lines and the server's "ad server: ..." lines.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private AdServer server;

    @After
    public void tearDown() {
        // Restores the real stdout first, so later tests do not write into this test's buffer.
        System.setOut(stdout);
        server.stop();
    }

    /** Waits until the host has printed, or the ad server has got, each of these. */
    private void await(String... seen) throws InterruptedException {
        // All the awaited strings share this one 5 s deadline.
        long end = System.currentTimeMillis() + 5000;
        for (String line : seen) {
            // Searches the printed output and the request log (through the List's toString)
            // together. Lines are matched in the order given, but one may have arrived before the
            // next.
            for (; !(out + "\n" + server.requests).contains(line); Thread.sleep(10)) {
                assertTrue(line + " not in\n" + out, System.currentTimeMillis() < end);
                // Runs the tasks posted to the main looper, so adapter callbacks can run between
                // checks. The server thread runs without this.
                shadowOf(getMainLooper()).idle();
            }
        }
    }

    @Test
    public void feedRendersShowsClosesStopsVideoOnDetachAndBindsNativeViews() throws Exception {
        server = new AdServer(dir.getRoot(), 0);
        String url = server.url();
        AdSdkManager.getInstance().setServerUrl(url);
        try (OutputStream png = new FileOutputStream(dir.newFile("a.png"))) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Gives the video URL a 9000 ms duration and no preparation delay. The video can then
        // start at once and is still playing when the test checks it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url + "/v.mp4"), new ShadowMediaPlayer.MediaInfo(9000, 0));
        dir.newFolder("ads");
        // Uses %1$s to put the same server URL into every ad. f1 carries ecpm 120 and the image,
        // f2 the video, and f3 the click and exposure URLs.
        Files.writeString(dir.newFile("ads/feed.json").toPath(), String.format("{'ads':[{'adId':'f1','ecpm':'120','imageUrl':"
                + "'%1$s/a.png'},{'adId':'f2','videoUrl':'%1$s/v.mp4'},{'adId':'f3','clickUrl':'https://e.com/f3','exposureUrl':'%1$s/exp'}]}", url));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Autoflush makes each println reach the buffer right away, which await depends on.
        System.setOut(new PrintStream(out, true));
        List<AllianceNativeAd> ads = new ArrayList<>();
        AllianceNativeAdLoader host = new AllianceNativeAdLoader() {
            @Override
            public void onLoadSuccess(List<UniAdCustomNativeAd> loaded) {
                // Keeps the stub's print. The stub names an anonymous subclass after its
                // superclass, so the line reads "AllianceNativeAdLoader onLoadSuccess".
                super.onLoadSuccess(loaded);
                loaded.forEach(ad -> ads.add((AllianceNativeAd) ad));
            }
        };
        host.setBidType(1);
        host.load(activity, new UniAdSlot("feed", 300, null, null));
        // A second loader with an empty slot id is expected to report a load failure with the code
        // awaited below.
        new AllianceNativeAdLoader().load(activity, new UniAdSlot("", 300, null, null));
        // The expected bid price 120 is f1's ecpm.
        await("setBidPrice 120", "onLoadSuccess 3 ads", "AllianceNativeAdLoader onLoadFail 36222431");
        for (int i = 0; i < 2; i++) {
            // Clears the buffer so each ad's onRenderSuccess is matched fresh. The request log is
            // not cleared, so the report check names the ad id, for example f1 when i is 0.
            out.reset();
            ads.get(i).render();
            await("AllianceNativeAd onRenderSuccess");
            content.addView(ads.get(i).getNativeAd());
            await("onAdShow", "/report/show?posId=feed&adId=f" + (i + 1));
        }
        ViewGroup image = (ViewGroup) ads.get(0).getNativeAd();
        // Child 1 of the ad view opens a dialog, and the first child of that dialog's content
        // closes the ad with a reason.
        image.getChildAt(1).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        await("onAdClosed 用户不感兴趣");
        assertNull(image.getParent());

        // The video plays on; detaching its view stops it, closes its dialog, unregisters its receiver.
        NativeFeedAdImpl2 impl = ((NativeFeedAdItem) ads.get(1).expressFeedAd).nativeFeedAd;
        // Runs pending main-looper work so playback has started and the receiver is registered
        // before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(impl.videoController.isPlaying() && impl.receiverRegistered);
        ViewGroup video = (ViewGroup) ads.get(1).getNativeAd();
        // Opens the video ad's dialog, so the check after detaching can show that the dialog was
        // dismissed.
        video.getChildAt(1).performClick();
        content.removeView(video);
        assertFalse(impl.videoController.isPlaying() || ShadowDialog.getLatestDialog().isShowing() || impl.receiverRegistered);

        // Native: the app's container shows the ad, a tap on its click view clicks it.
        List<String> events = new ArrayList<>();
        SANativeFeedAd ad = (SANativeFeedAd) ads.get(2).expressFeedAd;
        ad.setNativeFeedInteractionListener(null, new SANativeFeedAdInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
        });
        FrameLayout container = new FrameLayout(activity);
        View button = new View(activity);
        container.addView(button);
        // Registers the container and the button as the click view, with no listener in the last
        // argument.
        ad.registerView(activity, container, List.of(button), null);
        content.addView(container);
        long t = SystemClock.uptimeMillis();
        // The touch at (4, 6) is expected back as x=4&y=6 in the click report.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, 6, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 4, 6, 0));
        // The show event must come before the click event.
        assertEquals(List.of("show", "click"), events);
        // The click opens an activity whose data is f3's clickUrl.
        assertEquals("https://e.com/f3", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        await("GET /exp?posId=feed&adId=f3", "GET /report/click?posId=feed&adId=f3&x=4&y=6");
    }
}
