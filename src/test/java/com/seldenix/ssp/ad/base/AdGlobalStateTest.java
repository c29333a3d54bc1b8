/*
 * Checks, against an AdServer that serves the temporary folder, that an ad file reaches
 * InterstitialAdLoader's onAdLoaded, that each kind of failure ends in the loader's failure
 * callback with its own code, and that show, mute, unmute and exposure reports arrive as requests.
 * setUp starts the server and points the shared AdSdkManager singleton at its URL before every
 * test, so a test that sets the URL to null doesn't affect the next one. load builds a loader
 * whose two outcomes both land in results, then polls with await, which idles the Robolectric main
 * looper so callbacks posted there can run.
 */
package com.seldenix.ssp.ad.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.os.Looper;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.interstitial.InterstitialAdLoader;
import com.seldenix.ssp.ad.manager.AdSdkManager;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdGlobalStateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Keeps each request as its request line, such as one starting "GET /ads/p1.json?", in
     * server.requests, which the tests search as text.
     */
    private AdServer server;
    private File ads;
    /** What each load ended in: the list of ads, or the failure's code. */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AdServer(folder.getRoot(), 0);
        AdSdkManager.getInstance().setServerUrl(server.url());
        // Files written here are served under /ads/, so p1.json answers /ads/p1.json, as the first
        // test checks.
        ads = folder.newFolder("ads");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the deadline, so a condition already true returns at
        // once; each round fails after 5 s, idles the main looper so posted callbacks run, then
        // sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Loads one ad of the position through the interstitial loader and returns what it ended in. */
    private Object load(String posId, InterstitialAdLoader[] loader) throws Exception {
        // Cleared first because results is shared across calls and load returns its first entry.
        results.clear();
        // The failure lambda records the integer code and the override records the loaded list, so
        // results.get(0) is either a List or an Integer.
        loader[0] = new InterstitialAdLoader(new WeakReference<>(null), "app1", posId, new SAAllianceAdParams(), null, (code, message) -> results.add(code)) {
            @Override
            protected void onAdLoaded(List<SAAllianceAdData> loaded) {
                results.add(loaded);
            }
        };
        // Asks for one ad, which the first test sees as count=1 in the request.
        loader[0].load(1);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    private Object load(String posId) throws Exception {
        // A fresh one-element array acts as an out-parameter that callers not needing the loader
        // discard.
        return load(posId, new InterstitialAdLoader[1]);
    }

    @Test
    public void adFileReachesLoader() throws Exception {
        // The second ad has only an id, and the loader hands over a single ad, so that entry is
        // dropped.
        Files.writeString(new File(ads, "p1.json").toPath(), "{\"ads\":[{\"adId\":\"a1\",\"ecpm\":\"120\","
                + "\"imageUrl\":\"http://i/1.png\",\"interactionType\":2},{\"adId\":\"a2\"}]}");
        List<?> loaded = (List<?>) load("p1");
        assertEquals(1, loaded.size());
        SAAllianceAdData ad = (SAAllianceAdData) loaded.get(0);
        assertEquals("a1 120 http://i/1.png 2", ad.adId + " " + ad.ecpm + " " + ad.imageUrl + " " + ad.interactionType);
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("GET /ads/p1.json?") && request.contains("appId=app1")
                && request.contains("adType=5") && request.contains("count=1"));
    }

    @Test
    public void eachFailureEndsInLoadersFailureWithItsCode() throws Exception {
        Files.writeString(new File(ads, "empty.json").toPath(), "{\"ads\":[]}");
        Files.writeString(new File(ads, "bad.json").toPath(), "<html>");
        // The calls below check this mapping: no file gives 40002, an empty list gives 40003, a
        // non-JSON body gives 40004, a stopped server gives 40001 and a null server URL gives
        // 40000. The last two run last because they break the server for any later load.
        assertEquals(40002, load("missing"));
        assertEquals(40003, load("empty"));
        assertEquals(40004, load("bad"));
        server.stop();
        assertEquals(40001, load("empty"));
        AdSdkManager.getInstance().setServerUrl(null);
        assertEquals(40000, load("empty"));
    }

    @Test
    public void reportsArriveAsRequestsUnderTheLock() throws Exception {
        Files.writeString(new File(ads, "p1.json").toPath(), "{\"ads\":[{\"adId\":\"a1\",\"exposureUrl\":\""
                + server.url() + "/exposure?k=v\"}]}");
        InterstitialAdLoader[] loader = new InterstitialAdLoader[1];
        load("p1", loader);
        InterstitialAdLoader ad = loader[0];
        // While the test holds the loader's lock, the show report is still unsent 300 ms later and
        // only the load request is in the list, so sending waits for the lock.
        synchronized (ad.lock) {
            ad.reportShow("1", "2", ad.lock);
            Thread.sleep(300);
            assertEquals(1, server.requests.size());
        }
        ad.reportMute("", "", ad.lock);
        ad.reportUnmute("", "", ad.lock);
        // Sends the exposure directly with the loader's URL and params; together with the load,
        // show, mute and unmute requests, this makes the five awaited requests.
        ExposureReporter.report(RuntimeEnvironment.getApplication(), ad.exposureUrl, ad.exposureParams);
        await(() -> server.requests.size() == 5);
        String requests = server.requests.toString();
        // x and y come from reportShow's arguments "1" and "2", and the exposure params are
        // appended with & after the URL's own k=v.
        for (String expected : new String[]{"/report/show?", "x=1", "y=2", "/report/mute?", "/report/unmute?", "posId=p1",
                "/exposure?k=v&", "adId=a1"}) {
            assertTrue(requests, requests.contains(expected));
        }
    }
}
