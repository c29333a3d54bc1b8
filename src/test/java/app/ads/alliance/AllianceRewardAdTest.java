/*
 * Robolectric tests of AllianceRewardAdLoader. show() serves one reward ad whose video URL points
 * at the test server and registers media info for /r.mp4 only. It loads the ad with bid type 1,
 * shows it, waits for the show report and returns the ad screen from the dialog. One test clicks
 * the ad, plays past the end, closes and expects the reward. The other points at a file with no
 * media info and expects a play error.
 */
package app.ads.alliance;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.manager.AdSdkManager;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;

import adserver.AdServer;
import io.dcloud.api.custom.base.UniAdSlot;

@RunWith(RobolectricTestRunner.class)
public class AllianceRewardAdTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private AdServer server;

    @After
    public void tearDown() {
        System.setOut(stdout);
        // server is only assigned in show(), so every test here must call show() before tearDown
        // runs.
        server.stop();
    }

    /**
     * The strings are awaited in the order given, but all of them share one five-second budget.
     * Joining out with server.requests lets a callback name and a request path be awaited the same
     * way.
     */
    private void await(String... seen) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (String line : seen) {
            for (; !(out + "\n" + server.requests).contains(line); Thread.sleep(10)) {
                assertTrue(line + " not in\n" + out, System.currentTimeMillis() < end);
                shadowOf(getMainLooper()).idle();
            }
        }
    }

    /** Loads and shows the reward ad of the video file; the host stand-in prints what it gets. */
    private ViewGroup show(String file) throws Exception {
        server = new AdServer(dir.getRoot(), 0);
        AdSdkManager.getInstance().setServerUrl(server.url());
        // MediaInfo(2000, 0) gives ShadowMediaPlayer a 2000 ms duration and no preparation delay
        // for that exact URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/r.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        dir.newFolder("ads");
        Files.writeString(dir.newFile("ads/reward.json").toPath(), "{'ads':[{'adId':'r1','ecpm':'150',"
                + "'clickUrl':'https://e.com/r1','videoUrl':'" + server.url() + file + "'}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Capture begins after the activity is built, so out holds only the load-and-show output.
        System.setOut(new PrintStream(out, true));
        AllianceRewardAdLoader loader = new AllianceRewardAdLoader();
        loader.setBidType(1);
        loader.load(activity, new UniAdSlot("reward", 0, null, null));
        await("setBidPrice 150", "onLoadSuccess");
        loader.show(activity);
        await("onAdShow", "/report/show?posId=reward&adId=r1");
        // The first child of the dialog's content view is the ad screen. The tests click its child
        // 0 as the ad body and its child 1 as the close control.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void rewardPlaysRewardsAndCloses() throws Exception {
        ViewGroup screen = show("/r.mp4");
        screen.getChildAt(0).performClick();
        // Clicking the ad body starts an activity that views the ad's clickUrl.
        assertEquals("https://e.com/r1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Moves the paused looper 3 s ahead, past the 2000 ms video, so playback ends before the
        // close click.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.getChildAt(1).performClick();
        await("onAdClicked", "onAdPlayEnd", "onReward", "onAdClosed");
    }

    @Test
    public void brokenVideoReportsPlayError() throws Exception {
        show("/missing.mp4");
        // Only /r.mp4 has media info registered, so this video cannot play, and the host is
        // expected to receive onAdPlayError with argument 1.
        await("onAdPlayError 1");
    }
}
