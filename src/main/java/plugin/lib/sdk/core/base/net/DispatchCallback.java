package plugin.lib.sdk.core.base.net;

import net.syrovel.NetworkMonitor;

/**
 * A network listener that NetworkMonitor can hand a network to directly, and null when no
 * network can be requested.
 */
public interface DispatchCallback extends NetworkMonitor.NetworkListener {
}
