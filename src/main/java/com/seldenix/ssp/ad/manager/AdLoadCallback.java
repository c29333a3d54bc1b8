package com.seldenix.ssp.ad.manager;

/**
 * Receives the failure of a load, on the main thread.
 */
public interface AdLoadCallback {
    /**
     * The code is an int here, while AdLogReporter takes String codes.
     */
    void onError(int code, String message);
}
