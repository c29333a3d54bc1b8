/*
 * Installs the default SSLContext's socket factory on HttpsURLConnection; the synchronized flag
 * turns every later call into a no-op.
 */
package com.seldenix.ssp.ad.http;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Gives https connections the platform's default TLS context, once.
 */
public final class SslConfigurator {
    private static boolean configured;

    private SslConfigurator() {
    }

    public static synchronized void configure() throws Exception {
        if (!configured) {
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
            // Set only after the factory is installed, so a failing getDefault leaves the next
            // call to try again.
            configured = true;
        }
    }
}
