package plugin.lib.sdk.core.base.net;

/** A request whose outcome a ResultCallback reports. */
public class Request {
}
