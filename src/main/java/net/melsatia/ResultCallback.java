/*
 * Reports a finished network Request and whether it succeeded.
 */
package net.melsatia;

import plugin.lib.sdk.core.base.net.Request;

public interface ResultCallback {
   void onResult(Request request, boolean success);
}
