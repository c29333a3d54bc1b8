/*
 * Starts the Android package installer on an APK file, and reads an activity's orientation; each
 * call stands alone.
 */
package com.seldenix.ssp.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ApkInstaller {
    private ApkInstaller() {
    }

    /**
     * Starts the package installer on the downloaded APK, shared through the SDK's FileProvider.
     */
    public static void install(Context context, String dir, String fileName) {
        try {
            // getUriForFile works only if a FileProvider with this authority is declared and its
            // paths cover the file; otherwise it throws and the catch logs it.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".NMSSPFileProvider", new File(dir, fileName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI; NEW_TASK lets a non-activity
            // context start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("ADallianceLog", "install " + fileName + " failed: " + e.getMessage());
        }
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
