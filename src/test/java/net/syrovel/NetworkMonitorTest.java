/*
 * Tests NetworkMonitor.requestNetwork against Robolectric's shadow ConnectivityManager. The first
 * test fires onAvailable on the monitor's registered callback. It then checks that a second
 * request is handed the same network without a new callback being registered. After onLost, a new
 * request registers a fresh callback and hands nothing yet. The second test swaps in a manager
 * whose requestNetwork throws, and expects the listener to receive null.
 */
package net.syrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import plugin.lib.sdk.core.base.net.DispatchCallback;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Network> got = new ArrayList<>();
    /**
     * Appends each network the monitor hands over, null included, to got.
     */
    private final DispatchCallback listener = got::add;

    @Test
    public void requestNetworkHandsCellularNetworkAndReusesItUntilLost() {
        ShadowConnectivityManager cm = shadowOf(context.getSystemService(ConnectivityManager.class));
        NetworkMonitor monitor = new NetworkMonitor(context);
        monitor.requestNetwork(listener);
        // Takes the callback the monitor registered, so the test can fire onAvailable and onLost
        // on it directly.
        ConnectivityManager.NetworkCallback first = cm.getNetworkCallbacks().iterator().next();
        Network cell = ShadowNetwork.newInstance(7);
        // Registers the network with the shadow as a connected TYPE_MOBILE network.
        cm.addNetwork(cell, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true));
        first.onAvailable(cell);
        monitor.requestNetwork(listener);
        // One cell comes from the first request after onAvailable, and the other from the second
        // request.
        assertEquals(List.of(cell, cell), got);
        // The reuse did not register a second callback.
        assertEquals(Set.of(first), cm.getNetworkCallbacks());

        first.onLost(cell);
        monitor.requestNetwork(listener);
        assertEquals(2, got.size());
        assertEquals(1, cm.getNetworkCallbacks().size());
        // The single registered callback is now a new one, so the lost callback is no longer
        // counted.
        assertNotSame(first, cm.getNetworkCallbacks().iterator().next());
    }

    @Test
    public void requestNetworkHandsNullWhenRequestThrows() {
        NetworkMonitor monitor = new NetworkMonitor(context);
        // Replaces the package-visible connectivityManager field after construction.
        monitor.connectivityManager = new ConnectivityManager(context, new IConnectivityManager.Default()) {
            @Override
            public void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
                throw new SecurityException("denied");
            }
        };
        monitor.requestNetwork(listener);
        // The SecurityException does not escape, and the listener receives a single null.
        assertEquals(Collections.singletonList(null), got);
    }
}
