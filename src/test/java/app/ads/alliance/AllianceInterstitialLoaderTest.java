/*
 * Robolectric tests of AllianceInterstitialLoader that read its host callbacks from captured
 * System.out. One test serves a single video ad from a temporary folder through AdServer and loads
 * it with bid type 1. It checks the bid price and the load success, shows the ad and closes the
 * dialog through its close control. It then sends bid win and loss notices and waits until the
 * server has seen both. The other test checks that an empty slot id and a null activity each fail
 * with their own code.
 */
package app.ads.alliance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import adserver.AdServer;

import com.seldenix.ssp.ad.manager.AdSdkManager;

import io.dcloud.api.custom.base.UniAdSlot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AllianceInterstitialLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private final AllianceInterstitialLoader loader = new AllianceInterstitialLoader();
    private Activity activity;

    @Before
    public void setUp() {
        // Auto-flush is on and capture starts before the activity is built, so out holds
        // everything printed during the test. tearDown puts the real stream back.
        System.setOut(new PrintStream(out, true));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /**
     * Polls for up to five seconds, sleeping 10 ms per round. Each round drains the paused main
     * looper so callbacks posted from background threads get to run.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean host(String callback) {
        // Matches by substring, so a check such as "onLoadFail 36222421" also covers the argument
        // printed after the callback name.
        return out.toString().contains("host: AllianceInterstitialLoader " + callback);
    }

    @Test
    public void loadBidShowCloseAndBidNotices() throws Exception {
        folder.newFolder("ads");
        // A video ad needs no image to load.
        Files.writeString(folder.newFile("ads/pos.json").toPath(), "{\"ads\":[{\"adId\":\"a1\",\"ecpm\":\"12\",\"videoUrl\":\"v.mp4\"}]}");
        // Port 0 lets the system pick a free port, and url() then gives the address the SDK is
        // pointed at.
        AdServer server = new AdServer(folder.getRoot(), 0);
        AdSdkManager.getInstance().setServerUrl(server.url());
        loader.setBidType(1);
        loader.load(activity, new UniAdSlot("pos", 0, null, null));
        await(() -> host("onLoadSuccess"));
        assertTrue(host("setBidPrice 12"));
        loader.show(activity);
        await(() -> host("onAdShow"));
        ArrayList<View> close = new ArrayList<>();
        // The flag makes findViewsWithText match content descriptions, so the close control is
        // found by its description 关闭 rather than by visible text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        // There is no await here, so the close click must report onAdClosed synchronously.
        assertTrue(host("onAdClosed"));

        loader.onBidSuccess(12, 1);
        loader.onBidFail(20, 2);
        // Bid notices go out asynchronously. The win must carry price=12, and the loss must reach
        // /bid/lose.
        await(() -> server.requests.toString().contains("price=12") && server.requests.toString().contains("GET /bid/lose?"));
        server.stop();
    }

    @Test
    public void emptySlotIdAndNoActivityReportTheirCodes() {
        loader.load(activity, new UniAdSlot("", 0, null, null));
        loader.load(null, new UniAdSlot("pos", 0, null, null));
        // Neither load is awaited, so both failures must be printed before load returns.
        assertTrue(host("onLoadFail 36222421") && host("onLoadFail 36222422"));
    }
}
