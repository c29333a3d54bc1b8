/*
 * One shared instance turns fault reports into error log lines tagged ADallianceLog; error writes
 * the same line as report.
 */
package com.seldenix.ssp.ad.manager;

import com.seldenix.ssp.ad.utils.Logger;

/**
 * Logs the SDK's own faults under their code.
 */
public final class AdLogReporter {
    private static final AdLogReporter instance = new AdLogReporter();

    private AdLogReporter() {
    }

    public static AdLogReporter getInstance() {
        return instance;
    }

    public void report(String code, String message, Exception e) {
        // A null exception adds nothing; otherwise a comma and its toString follow.
        Logger.error("ADallianceLog", "report " + code + ": " + message + (e == null ? "" : ", " + e));
    }

    public void error(String code, String message, Exception e) {
        report(code, message, e);
    }
}
