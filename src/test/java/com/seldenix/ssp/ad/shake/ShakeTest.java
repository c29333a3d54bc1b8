/*
 * Tests the shake decorators, ShakeDetector and ProgressTimer under Robolectric. setUp adds a
 * shadow accelerometer and gyroscope to the application's SensorManager. gesture builds a shake
 * from three gyroscope readings and one acceleration reading and hands them to a consumer: either
 * toManager, which reaches only listeners registered with the manager, or a detector's
 * onSensorChanged directly. ShakeDecorator is configured by setting fields on getInstance() before
 * decorate, while ShakeDecoratorNew comes from create. Swing animations are checked with the
 * Choreographer paused, and the timer test runs on real threads under a 5 s timeout.
 */
package com.seldenix.ssp.ad.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.bean.Shake;
import com.seldenix.ssp.ad.utils.ShakeDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by the decorator and shake tests; JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> reports = new ArrayList<>();
    private final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private SensorManager manager;
    /**
     * Goes through the shadow manager, so only listeners currently registered for the event's
     * sensor receive it.
     */
    private final Consumer<SensorEvent> toManager = e -> shadowOf(manager).sendSensorEventToListeners(e, e.sensor);

    @Before
    public void setUp() {
        manager = context.getSystemService(SensorManager.class);
        shadowOf(manager).addSensor(accel);
        shadowOf(manager).addSensor(gyro);
    }

    /** rad rad/s from 0 to 0.6 s, then a m/s² at the given second. */
    private void gesture(Consumer<SensorEvent> to, float rad, float a, double second) {
        // Gyroscope readings at 0, 0.3 and 0.6 s, in nanoseconds, turning about z at rad per
        // second.
        for (long t = 0; t <= 600_000_000L; t += 300_000_000L) {
            to.accept(SensorEventBuilder.newBuilder(gyro, new float[] {0, 0, rad}).setTimestamp(t).build());
        }
        // For example, 0.5 s becomes 500_000_000 ns, which falls before the last gyroscope
        // reading, while 3 s becomes 3_000_000_000.
        long t = (long) (second * 1e9);
        to.accept(SensorEventBuilder.newBuilder(accel, new float[] {a, 0, 0}).setTimestamp(t).build());
    }

    @Test
    public void decoratorStylesPutViewsInPlaceAndReportClicks() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        ShakeDecorator shown = ShakeDecorator.getInstance();
        // Fields are set directly on the instance, and decorate then builds the style's views into
        // container.
        shown.container = new FrameLayout(context);
        activity.get().setContentView(shown.container);
        shown.context = context;
        shown.style = 1;
        ShakeDecorator.decorate(shown);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowChoreographer.setPaused(true); // else the endless swing keeps moving the clock on
        View swung = shown.container.findViewById(R.id.xml_shake_iv_body);
        Thread.sleep(500); // the first swing is posted to the main thread at 400 ms
        // The main looper isn't idled after the sleep, so the posted swing hasn't started yet.
        assertNull(swung.getAnimation());
        activity.destroy(); // removes the view, which stops the swing
        // The 1700 ms wait outlasts the 400 ms first post, so a swing that survived destroy would
        // show up.
        assertNoSwingWithin(1700, swung);

        // For each style, clicking the body or the background reports image and clicking the root
        // reports root; style 2 adds a text click and style 3 a toast click, which together give
        // the expected list below.
        for (int style = 1; style <= 3; style++) {
            ShakeDecorator d = ShakeDecorator.getInstance();
            d.container = new FrameLayout(context);
            d.context = context;
            d.style = style;
            d.viewListener = new ShakeDecorator.ShakeViewListener() {
                public void onTextClick() { reports.add("text"); }
                public void onImageClick() { reports.add("image"); }
                public void onToastClick() { reports.add("toast"); }
                public void onRootClick() { reports.add("root"); }
            };
            ShakeDecorator.decorate(d);
            View root = d.container.getChildAt(0);
            View body = root.findViewById(R.id.xml_shake_iv_body);
            body.performClick();
            root.findViewById(R.id.xml_shake_iv_background).performClick();
            root.performClick();
            if (style == 2) {
                root.findViewById(R.id.xml_shake_iv_text).performClick();
            } else if (style == 3) {
                // In style 3 the body starts invisible, becomes visible after 3 s and is gone
                // after 3 more, by which time the toast is visible.
                assertEquals(View.INVISIBLE, body.getVisibility());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                assertEquals(View.VISIBLE, body.getVisibility());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                assertEquals(View.GONE, body.getVisibility());
                View toast = root.findViewById(R.id.xml_shake_iv_toast);
                assertEquals(View.VISIBLE, toast.getVisibility());
                toast.performClick();
            }
        }
        assertEquals(List.of("image", "image", "root", "image", "image", "root", "text",
                "image", "image", "root", "toast"), reports);
    }

    /** Clears the views' swing, then checks that none starts again within ms. */
    private static void assertNoSwingWithin(long ms, View... views) throws InterruptedException {
        // Idles first so that swings already posted start before they are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : views) {
            view.clearAnimation();
        }
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : views) {
            assertNull(view.getAnimation());
        }
    }

    @Test
    public void newStylesBuildTheirViews() throws Exception {
        ShadowChoreographer.setPaused(true);
        List<View> children = new ArrayList<>();
        for (int style = 1; style <= 3; style++) {
            // The width of 100 becomes the view's layout width; no shake and no listener are
            // passed here.
            ShakeDecoratorNew d = ShakeDecoratorNew.create(context, style, 100, null, null);
            ViewGroup view = (ViewGroup) d.shakeView;
            // Style 3 builds three children and the other styles build two.
            assertEquals(style == 3 ? 3 : 2, view.getChildCount());
            assertEquals(100, view.getLayoutParams().width);
            // Released before its first two children are collected, so none of them may swing
            // again.
            d.release();
            children.add(view.getChildAt(0));
            children.add(view.getChildAt(1));
        }
        assertNoSwingWithin(1700, children.toArray(new View[0]));
    }

    @Test
    public void shakeReachesDecoratorsListenersButNotWhilePaused() {
        ShakeDecorator d = ShakeDecorator.getInstance();
        d.context = context;
        d.shake = new Shake();
        d.shakeListener = () -> reports.add("decorator");
        // decorate registers d.shakeDetector with the manager, so the next gesture through
        // toManager reaches it; unregistering it afterwards keeps the later gesture from adding a
        // second "decorator".
        ShakeDecorator.decorate(d);
        gesture(toManager, 1, 20, 0.5);
        manager.unregisterListener(d.shakeDetector);
        ShakeDecoratorNew n = ShakeDecoratorNew.create(context, 1, 100, new Shake(), () -> reports.add("new"));
        // The gesture sent straight to the paused detector adds nothing. After resume, the gesture
        // through the manager reaches n, so n is listening to the manager again.
        n.pause();
        gesture(n.shakeDetector::onSensorChanged, 1, 20, 0.5); // events still queued when paused
        n.resume();
        gesture(toManager, 1, 20, 0.5);
        assertEquals(List.of("decorator", "new"), reports);
    }

    @Test
    public void shakeNeedsBothThresholdsWithinOperationTime() {
        // {rad/s, m/s², second of the acceleration}; 1 rad/s for 0.6 s turns 34 degrees
        float[][] cases = {{1, 20, 0.5f}, {1, 14, 0.5f}, {0.5f, 20, 0.5f}, {1, 20, 3}};
        for (float[] c : cases) {
            // Going by the cases, 15.0 lies between the passing 20 and the failing 14 m/s², 25.0
            // lies between the 34 and 17 degrees turned at 1 and 0.5 rad/s, and 2000.0 lies
            // between an acceleration at 0.5 s and one at 3 s.
            ShakeDetector detector = new ShakeDetector(() -> reports.add(c[1] + "@" + c[2]), context, 15.0, 25.0, 2000.0);
            gesture(detector::onSensorChanged, c[0], c[1], c[2]);
        }
        assertEquals(List.of("20.0@0.5"), reports);
    }

    private static void await(List<?> list, int size) throws InterruptedException {
        // There is no deadline here: the test's 5000 ms timeout bounds the wait.
        while (list.size() < size) {
            Thread.sleep(5);
        }
    }

    @Test(timeout = 5000)
    public void timerTicksPausesResumesAndStopsAtTheEnd() throws Exception {
        // A length of 0 gives no timer.
        assertNull(ProgressTimer.create(0, (e, r) -> { }));
        List<String> ticks = new CopyOnWriteArrayList<>();
        Thread[] worker = new Thread[1];
        // The callback records the thread it runs on and its two values; by the expected list
        // below, create(300, ...) ticks three times, with the first value going 0.1, 0.2, 0.3 and
        // the second going 0.2, 0.1, 0.0.
        ProgressTimer timer = ProgressTimer.create(300, (e, r) -> {
            worker[0] = Thread.currentThread();
            ticks.add(e + "/" + r);
        });
        timer.start();
        await(ticks, 1);
        timer.pause();
        int paused = ticks.size();
        // No tick arrives during 250 ms of pause.
        Thread.sleep(250);
        assertEquals(paused, ticks.size());
        timer.start();
        await(ticks, 3);
        Thread.sleep(250);
        // Resuming continues from the pause rather than restarting: there are three ticks in all,
        // and none arrives after the end during the extra 250 ms.
        assertEquals(List.of("0.1/0.2", "0.2/0.1", "0.3/0.0"), ticks);
        timer.start(); // the end stopped and reset it
        await(ticks, 4);
        timer.stop();
        // The restarted timer begins again at 0.1/0.2.
        assertEquals("0.1/0.2", ticks.get(3));
        // Waits up to a second for the tick thread to end after stop.
        worker[0].join(1000);
        assertFalse(worker[0].isAlive()); // stop ends the timer's thread
    }
}
