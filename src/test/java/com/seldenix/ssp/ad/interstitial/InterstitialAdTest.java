/*
 * Runs interstitial ads end to end through AdSdkManager, an AdServer over the temporary folder and
 * Robolectric dialogs. setUp puts a 30 by 20 a.png and a 50000-byte game.apk in the folder,
 * creates ads/ for the ad files and points the shared manager at the server. show writes one ad's
 * JSON, loads it with a recording listener, sets the loader's autoCloseTime through the private
 * current field, shows the ad from a background thread and waits until the latest dialog is
 * showing. record turns each listener interface into a proxy that logs callback names in events,
 * and the helpers look up views in the dialog's decor view by type or by text.
 */
package com.seldenix.ssp.ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServer;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.manager.AdSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    private Activity activity;
    private View decor;
    /**
     * Set by a recording proxy whenever a callback's first argument is an SAInterstitialAd; the
     * video test destroys it.
     */
    private SAInterstitialAd loaded;

    @Before
    public void setUp() throws Exception {
        folder.newFolder("ads");
        try (FileOutputStream out = new FileOutputStream(folder.newFile("a.png"))) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(folder.newFile("game.apk").toPath(), new byte[50000]);
        server = new AdServer(folder.getRoot(), 0);
        AdSdkManager.getInstance().setServerUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // The main looper is idled on each round, so work posted to the main thread, including the
        // dialog's, can run while waiting.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean requested(String path) {
        // Matches against the request lines as text, so a path prefix such as "/report/show?" is
        // enough.
        return server.requests.toString().contains("GET " + path);
    }

    /** Records each callback's name; keeps the loaded ad. */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            // args is null for callbacks without parameters, hence the check; only the first
            // argument is looked at.
            if (args != null && args[0] instanceof SAInterstitialAd) {
                loaded = (SAInterstitialAd) args[0];
                // Attaches another recording proxy, so interaction callbacks such as onAdShow and
                // onAdDismiss also land in events.
                loaded.setInterstitialAdInteractionListener(record(SAInterstitialAdInteractionListener.class));
            }
            return null;
        });
    }

    /**
     * Loads the ad of posId (these JSON fields, ' for ", besides its image and exposure URLs) and
     * shows it from a background thread, as the adapter does.
     */
    private Dialog show(String posId, String fields, int autoCloseTime) throws Exception {
        // fields must be empty or end in a comma, because it sits between adId and imageUrl. Every
        // ' then becomes ", so the JSON needs no escapes and no field value may contain a quote.
        // For example, "'interactionType':2," gives
        // {"ads":[{"adId":"a1","interactionType":2,"imageUrl":...}]}.
        Files.writeString(folder.getRoot().toPath().resolve("ads/" + posId + ".json"), ("{'ads':[{'adId':'a1'," + fields
                + "'imageUrl':'" + server.url() + "/a.png','exposureUrl':'" + server.url() + "/exposure'}]}").replace('\'', '"'));
        SAAllianceAd ad = AdSdkManager.getInstance().createSAAllianceAd(activity);
        SAAllianceAdParams params = new SAAllianceAdParams();
        params.setPosId(posId);
        ad.loadSAInterstitialAd(params, record(SAInterstitialAdLoadListener.class));
        await(() -> events.contains("onInterstitialAdLoad"));
        // autoCloseTime is set on the loader held in current after the load and before the show;
        // the image test passes 1 and then sees the dialog close by itself.
        var current = ad.getClass().getDeclaredField("current");
        current.setAccessible(true);
        ((InterstitialAdLoader) current.get(ad)).autoCloseTime = autoCloseTime;
        // Showing off the main thread mirrors the adapter; the await below idles the main looper
        // so the dialog can appear.
        new Thread(() -> ad.showInterstitial(activity)).start();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Walks the tree depth-first in child order, so index 0 is the first image found; the download
     * test takes index 1 as the icon.
     */
    private static List<ImageView> images(View view, List<ImageView> found) {
        if (view instanceof ImageView) {
            found.add((ImageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            images(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private TextView find(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches either visible text or content description; found.get(0) throws if nothing
        // matches, and the cast expects a TextView.
        decor.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return (TextView) found.get(0);
    }

    @Test
    public void imageAdShowsLockedAndClosesByItself() throws Exception {
        Dialog dialog = show("img", "", 1);
        ImageView image = images(decor, new ArrayList<>()).get(0);
        assertEquals(30, image.getDrawable().getIntrinsicWidth());
        // Back doesn't close the ad, which is still showing afterwards.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing() && events.contains("onAdShow"));
        // The activity is held in portrait while the ad is shown and returns to unspecified after
        // dismissal.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Showing the ad sends both the show report and a request to the exposure URL.
        await(() -> requested("/report/show?") && requested("/exposure?"));

        await(() -> !dialog.isShowing());
        assertTrue(events.contains("onAdDismiss"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void downloadAdShowsIconLinksDownloadsAndCloses() throws Exception {
        Dialog dialog = show("app", "'interactionType':2,'iconUrl':'" + server.url() + "/a.png','downloadUrl':'"
                + server.url() + "/game.apk','sixElement':{'permissionUrl':'http://perm.test/'},", 0);
        ImageView icon = images(decor, new ArrayList<>()).get(1);
        await(() -> icon.getDrawable() != null);
        // The link text carries clickable spans; the one at index 1 opens sixElement's
        // permissionUrl as the data of a started activity.
        TextView links = find("权限");
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[1].onClick(links);
        assertEquals("http://perm.test/", shadowOf(activity).getNextStartedActivity().getDataString());

        TextView button = find("立即下载");
        button.performClick();
        // The button's text changes once game.apk has been downloaded.
        await(() -> button.getText().toString().equals("点击安装"));

        find("关闭").performClick();
        assertTrue(!dialog.isShowing() && events.contains("onAdDismiss"));
    }

    @Test
    public void videoAdMuteToggleReportsMuteAndUnmuteAndDestroyCloses() throws Exception {
        String video = server.url() + "/v.mp4";
        // ShadowMediaPlayer needs media info registered for each data source; this gives the video
        // a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        show("vid", "'videoUrl':'" + video + "',", 0);
        TextView mute = find("静音");
        // Two clicks on the same view toggle mute on and then off, which sends one report for
        // each.
        mute.performClick();
        mute.performClick();
        await(() -> requested("/report/mute?") && requested("/report/unmute?"));
        // Destroying the loaded ad closes its dialog without any click.
        loaded.destroy();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
