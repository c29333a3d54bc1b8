package example;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import app.ads.alliance.AllianceInterstitialLoader;
import app.ads.alliance.AllianceNativeAdLoader;
import app.ads.alliance.AllianceRewardAdLoader;
import app.ads.alliance.SplashAdLoader;
import com.seldenix.ssp.ad.manager.AdSdkManager;
import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The adapter's four ads end to end, with this class doing the uni-app host's part: it starts the ad
 * server stand-in with a few example ads, points the SDK at it, then for each loader loads with a slot,
 * shows once loaded, lets the ad run and destroys it. The host stand-in prints what the host receives
 * ("host: ..."), the server every request it gets ("ad server: ..."). Not a test: run it with
 * {@code mvn -o -q test -Dtest=AdapterExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String url;

    @Test
    public void run() throws Exception {
        // The server answers from the folder: ads/<posId>.json for each position, ad.png for
        // images.
        AdServer server = new AdServer(folder.getRoot(), 0);
        url = server.url();
        folder.newFolder("ads");
        Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(folder.newFile("ad.png")));
        // The shadow player plays the reward video only with info registered for its source: 3000
        // ms long with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url + "/reward.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 100));
        // Each position gets its ads with these ecpm values. The feed has two ads.
        ads("splash", ad("s1", "120", ""));
        ads("interstitial", ad("i1", "150", ""));
        ads("reward", ad("r1", "200", "\"videoUrl\":\"" + url + "/reward.mp4\","));
        ads("feed", ad("f1", "90", ""), ad("f2", "80", ""));
        AdSdkManager.getInstance().setServerUrl(url);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        System.out.println("== splash: shows 5 s, then time over");
        SplashAdLoader splash = new SplashAdLoader();
        // Bid type 1 makes the loader report a price. Here the bid is won at 120, the ad's own
        // ecpm.
        splash.setBidType(1);
        splash.load(activity, slot("splash"));
        if (waitFor(splash::isReady)) {
            splash.onBidSuccess(120, 1);
            splash.show(container);
            // Runs one second past the 5 s the splash shows.
            run(6);
        }
        splash.destroy();

        System.out.println("== interstitial: shows, closes by itself after 5 s");
        AllianceInterstitialLoader interstitial = new AllianceInterstitialLoader();
        interstitial.setBidType(1);
        interstitial.load(activity, slot("interstitial"));
        if (waitFor(interstitial::isReady)) {
            interstitial.onBidSuccess(150, 1);
            interstitial.show(activity);
            run(6);
        }
        interstitial.destroy();

        System.out.println("== reward: plays its 3 s video, rewards");
        AllianceRewardAdLoader reward = new AllianceRewardAdLoader();
        reward.setBidType(1);
        reward.load(activity, slot("reward"));
        if (waitFor(reward::isReady)) {
            // The reward reports a lost bid, at 250 against its 200, and is still shown.
            reward.onBidFail(250, 1);
            reward.show(activity);
            // Runs two seconds past the 3 s video.
            run(5);
        }
        reward.destroy();

        System.out.println("== feed: two ads, each rendered into the container");
        List<UniAdCustomNativeAd> feed = new ArrayList<>();
        AllianceNativeAdLoader feedLoader = new AllianceNativeAdLoader() {
            @Override
            public void onLoadSuccess(List<UniAdCustomNativeAd> ads) {
                super.onLoadSuccess(ads);
                feed.addAll(ads);
            }
        };
        feedLoader.setBidType(1);
        feedLoader.load(activity, new UniAdSlot("feed", 360, null, null));
        if (waitFor(() -> !feed.isEmpty())) {
            for (UniAdCustomNativeAd ad : feed) {
                ad.render();
                // Rendering is asynchronous, so the view exists only once getNativeAd is no longer
                // null.
                if (waitFor(() -> ad.getNativeAd() != null)) {
                    container.addView(ad.getNativeAd());
                }
            }
            run(2);
            for (UniAdCustomNativeAd ad : feed) {
                ad.destroy();
            }
        }
        run(1);
        server.stop();
    }

    private static UniAdSlot slot(String posId) {
        // Width 0 in the slot.
        return new UniAdSlot(posId, 0, null, null);
    }

    /** One ad: its image is ad.png; video is "" or the videoUrl field. */
    private String ad(String adId, String ecpm, String video) {
        // The video argument must be "" or end with a comma, since it is spliced in before
        // imageUrl. For example, ad("s1", "120", "") gives {"adId":"s1","ecpm":"120","title":"Ad
        // s1",...}.
        return "{\"adId\":\"" + adId + "\",\"ecpm\":\"" + ecpm + "\",\"title\":\"Ad " + adId + "\",\"desc\":\"An example ad\","
                + video + "\"imageUrl\":\"" + url + "/ad.png\",\"clickUrl\":\"https://example.com/" + adId + "\"}";
    }

    /** The server's answer for the position: {"ads":[...]} in ads/<posId>.json. */
    private void ads(String posId, String... ads) throws IOException {
        // Joins the ads with commas, so two ads give {"ads":[{...},{...}]}.
        Files.writeString(new File(folder.getRoot(), "ads/" + posId + ".json").toPath(), "{\"ads\":[" + String.join(",", ads) + "]}");
    }

    /** Runs the main looper until the condition holds; false, with a line saying so, after 5 s. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                System.out.println("(not ready after 5 s)");
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** Lets the ads run for the given seconds, in 100 ms steps of both the main looper and real time. */
    private static void run(int seconds) throws InterruptedException {
        // Advances real time and the looper's clock together, so both sleeping threads and
        // looper-posted tasks move on. For example, run(6) takes 60 steps.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
