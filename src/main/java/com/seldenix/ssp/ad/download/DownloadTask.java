/*
 * Downloads an APK from a URL and tracks its progress in a notification. startDownload reads the
 * Content-Disposition header on a background thread to choose a file name. It then switches to the
 * UI thread, shows a toast and an ongoing notification, and starts a FileDownloader into the
 * external cache directory under nmssp_download. The static lists and maps are shared by every
 * call: downloadingApkList blocks duplicate downloads by file name, the position of a name in
 * notifiedApkList is its notification id, and the URL-keyed maps hold each started task until
 * clearDownloadTask removes it. On finish the notification becomes a tap-to-install entry and
 * ApkInstaller is invoked; loadBitmap and openConnection are HTTP helpers.
 */
package com.seldenix.ssp.ad.download;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.base.AdGlobalState;
import com.seldenix.ssp.ad.http.SslConfigurator;
import com.seldenix.ssp.ad.manager.AdLogReporter;
import com.seldenix.ssp.ad.manager.AdSdkManager;
import com.seldenix.ssp.ad.network.UrlUtils;
import com.seldenix.ssp.ad.utils.ApkInstaller;
import com.seldenix.ssp.ad.utils.BitmapDecoder;
import com.seldenix.ssp.ad.utils.CrashHandler;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public final class DownloadTask {
    private static ExecutorService threadPool;
    /**
     * Replaced with a new main-looper Handler on each startDownload call.
     */
    static Handler mainHandler;
    /**
     * Saved file names ("name.apk") whose download is in progress; startDownload returns early for
     * a name already here, and entries are removed on finish or by clearDownloadTask.
     */
    static ArrayList<String> downloadingApkList;
    /**
     * Grows by one entry per started download and is never trimmed here; indexOf returns the first
     * match, so a name downloaded twice keeps the same notification id (e.g. "a.apk" added twice
     * still maps to 0).
     */
    static ArrayList<String> notifiedApkList;
    /**
     * Download URL to saved file name; filled right after the downloader starts.
     */
    public static Map<String, String> urlToFileName;
    public static Map<String, FileDownloader> urlToTask;
    public static Map<String, DownloadInfo> urlToDownloadInfo;

    /**
     * Receives whole percentages from 0 to 100, only when the value changes, plus a final 100 on
     * finish if the last reported value was 100.
     */
    public interface ProgressListener {
        void onProgressChange(int progress);
    }

    /**
     * onDownloadFinished runs before the installer is launched; onDownloadFailed only when the
     * background thread throws before handing work to the UI thread.
     */
    public interface DownloadCallback {
        void onDownloadFinished();
        void onDownloadFailed();
    }

    static {
        threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        downloadingApkList = new ArrayList<String>();
        notifiedApkList = new ArrayList<String>();
        urlToFileName = new HashMap<String, String>();
        urlToTask = new HashMap<String, FileDownloader>();
        urlToDownloadInfo = new HashMap<String, DownloadInfo>();
    }

    /**
     * Returns null for an empty URL or any failure, since exceptions are caught and only printed.
     */
    public static Bitmap loadBitmap(final String url) {
        Bitmap bitmap;
        InputStream inputStream;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        bitmap = null;
        inputStream = null;
        try {
            // A null connection from openConnection makes the next call throw a
            // NullPointerException, which the catch turns into a null result.
            final HttpURLConnection openConnection = openConnection(url);
            // Only the connect phase is bounded, at 3000 ms.
            openConnection.setConnectTimeout(3000);
            openConnection.getHeaderField("Content-Disposition");
            openConnection.getHeaderField("Content-Type");
            inputStream = openConnection.getInputStream();
            // Decoding uses the SDK's application context held by AdSdkManager.
            bitmap = BitmapDecoder.decode(AdSdkManager.getInstance().getContext(), inputStream);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    
    /**
     * Returns an unconnected connection, or null if the URL is malformed or opening fails, so
     * callers must check for null.
     */
    public static HttpURLConnection openConnection(final String address) {
        HttpURLConnection httpURLConnection = null;
        try {
            final URL url = new URL(address);
            if (url.getProtocol().toLowerCase().equals("https")) {
                SslConfigurator.configure();
                httpURLConnection = (HttpsURLConnection)url.openConnection();
            }
            else {
                httpURLConnection = (HttpURLConnection)url.openConnection();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return httpURLConnection;
    }
    
    /**
     * Null or empty URLs are ignored; an unknown URL yields a null file name, which contains()
     * rejects, so only the map removals run.
     */
    public static void clearDownloadTask(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Logger.info("ADallianceLog", "DownLoadTask" + "clear download task, url = " + url);
        try {
            String fileName = DownloadTask.urlToFileName.get(url);
            // Dropping the name lets a later startDownload for the same file proceed and makes any
            // further progress callbacks for it skip the notification update.
            if (DownloadTask.downloadingApkList.contains(fileName)) {
                DownloadTask.downloadingApkList.remove(fileName);
            }
            // notifiedApkList is left alone so the name keeps its notification id.
            DownloadTask.urlToFileName.remove(url);
            DownloadTask.urlToTask.remove(url);
            DownloadTask.urlToDownloadInfo.remove(url);
        }
        catch (Exception ex) {
            Logger.error("ADallianceLog", "DownLoadTask" + "clearDownloadTask error, e = " + ex.getMessage());
        }
    }
    
    /**
     * Returns at once; all work runs on a new thread and then on the UI thread. context must be an
     * Activity, and a null context makes the thread do nothing without calling either callback.
     */
    public static void startDownload(String downloadUrl, String appName, final DownloadCallback downloadCallback, final Context context, final ProgressListener progressListener) {
        DownloadTask.mainHandler = new Handler(Looper.getMainLooper());
        
        new Thread() {
            @Override
            public final void run() {
                super.run();
                try {
                    Thread.currentThread().setUncaughtExceptionHandler(CrashHandler.handler);
                    if (context != null) {
                        final URL url = new URL(downloadUrl);
                        // A one-element array lets the UI-thread Runnable read and overwrite the
                        // header value, since captured locals must be effectively final.
                        final String[] disposition = { "" };
                        // This connection is used only to read headers and is disconnected without
                        // reading the body; FileDownloader fetches the file itself.
                        HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                        try {
                            httpURLConnection.setRequestMethod("GET");
                            // If the request fails here the error is logged and disposition stays
                            // "", so the file name is later taken from the URL.
                            disposition[0] = httpURLConnection.getHeaderField("Content-Disposition");
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.error("ADallianceLog", "DownLoadTask" + "http connection error, e = " + ex.getMessage());
                        }
                        finally {
                            httpURLConnection.disconnect();
                        }
                        
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                Thread.currentThread().setUncaughtExceptionHandler(CrashHandler.handler);
                                String fileName = UrlUtils.getFileNameFromUrl(downloadUrl);
                                if (disposition[0] == null) {
                                    disposition[0] = "";
                                }
                                // Prefer the file name given after '=' in Content-Disposition, else take it from the URL path
                                String dispositionName = disposition[0].substring(disposition[0].lastIndexOf('=') + 1);
                                if (dispositionName != null && !dispositionName.isEmpty()) {
                                    // Example: filename*=UTF-8''game.apk yields "UTF-8''game.apk",
                                    // then "UTF-8game.apk" without quotes, then "game.apk", and
                                    // finally the name "game". A header name without ".apk" leaves
                                    // the UrlUtils name in place.
                                    dispositionName = dispositionName.replace("'", "").replace("\"", "").replace("UTF-8", "");
                                    if (dispositionName.contains(".apk")) {
                                        fileName = dispositionName.replace(".apk", "");
                                    }
                                } else {
                                    try {
                                        final int start = downloadUrl.lastIndexOf("/") + 1;
                                        final int index = downloadUrl.indexOf(".apk", start);
                                        fileName = downloadUrl.substring(start, index);
                                    }
                                    catch (Exception ex) {
                                        Logger.error("ADallianceLog", "DownLoadTask" + "get file name error, e = " + ex.getMessage());
                                    }
                                }
                                // getName drops any directory part, so a derived name like "x/app"
                                // becomes "app.apk" and the file stays inside saveDir.
                                final String apkSavename = new File(fileName + ".apk").getName();
                                Logger.info("ADallianceLog", "DownLoadTask" + "download apk = " + apkSavename);
                                // A file already downloading is skipped without a toast,
                                // notification or callback.
                                if (DownloadTask.downloadingApkList.contains(apkSavename)) {
                                    Logger.error("ADallianceLog","downloading downloadingApkList  downloadingApkList downloadingApkList ");
                                    return;
                                }
                                Toast.makeText(context, "正在下载app", Toast.LENGTH_LONG).show();
                                final String saveDir = context.getExternalCacheDir() + "/nmssp_download/";
                                final File file = new File(saveDir);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    final NotificationChannel notificationChannel = new NotificationChannel("download_channel_id", "Download Channel", NotificationManager.IMPORTANCE_DEFAULT);
                                    notificationChannel.enableVibration(false);
                                    notificationChannel.setVibrationPattern(new long[] { 0L });
                                    notificationChannel.setSound(null, null);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                                String content;
                                if (appName != null && appName.length() > 0) {
                                    content = appName;
                                }
                                else {
                                    content = ".apk";
                                }
                                // The name is appended before notify so indexOf can find it and
                                // use it as the notification id.
                                DownloadTask.notifiedApkList.add(apkSavename);
                                // Ongoing keeps the notification from being swiped away until the
                                // finished state clears the flag.
                                final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "download_channel_id").setSmallIcon(R.drawable.nmadssp_icon_shuffle_on).setContentTitle("下载中 " + apkSavename).setContentText(content).setPriority(NotificationCompat.PRIORITY_MAX).setOngoing(true);
                                builder.setSound(null);
                                builder.setVibrate(null);
                                builder.setVibrate(new long[] { 0L });
                                builder.setDefaults(8);
                                notificationManager.notify(DownloadTask.notifiedApkList.indexOf(apkSavename), builder.build());
                                if (context != null) {
                                    HttpDownloadSource source = new HttpDownloadSource(context);
                                    final File file2 = new File(saveDir, apkSavename);
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri fromFile;
                                    // From Android N, file URIs given to other apps are rejected,
                                    // so a content URI from the FileProvider is used; its
                                    // authority, package name plus ".NMSSPFileProvider", must
                                    // match a provider the host app declares.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        fromFile = FileProvider.getUriForFile(context, context.getPackageName() + ".NMSSPFileProvider", file2);
                                        intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
                                    }
                                    else {
                                        fromFile = Uri.fromFile(file2);
                                        intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
                                    }
                                    // setFlags replaces the flags added above and the next line
                                    // adds read permission back, so every version ends with
                                    // NEW_TASK plus GRANT_READ_URI_PERMISSION.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    PendingIntent pendingIntent;
                                    // Android S requires a mutability flag on PendingIntents.
                                    // Request code 0 with FLAG_UPDATE_CURRENT updates an earlier
                                    // matching PendingIntent with the same data URI instead of
                                    // creating a new one.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        pendingIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                                    } else {
                                        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    }
                                    // Marked as downloading before the downloader starts so the
                                    // first progress callback passes the contains check.
                                    DownloadTask.downloadingApkList.add(apkSavename);
                                    final FileDownloader downloader = FileDownloader.download(source, null, new DownloadProgressListener() {
                                        // Each download keeps its own progress and re-post count
                                        private int lastProgress;
                                        private int retryCount;

                                        @Override
                                        public final void onProgress(final int total, final int current) {
                                            // The expression is computed in float from left to
                                            // right, so large byte counts do not overflow int;
                                            // e.g. current 512 of total 2048 gives 25.
                                            int progress = (int)(100.0f * current / total);
                                            // Only refresh the notification when the percentage changes
                                            if (lastProgress != progress) {
                                                lastProgress = progress;
                                                // A completed transfer is pinned to exactly 100 so
                                                // the finished branch below is chosen.
                                                if (current == total) {
                                                    lastProgress = 100;
                                                    progress = 100;
                                                }
                                                // After a finish or clearDownloadTask, late
                                                // callbacks for this name no longer touch the
                                                // notification or the listener.
                                                if (DownloadTask.downloadingApkList.contains(apkSavename)) {
                                                    try {
                                                        if (builder != null) {
                                                            if (progressListener != null) {
                                                                progressListener.onProgressChange(progress);
                                                            }
                                                            // Finished state: the title changes, setProgress(0,
                                                            // 0, false) hides the bar, the notification becomes
                                                            // dismissable and tapping it opens the installer
                                                            // intent.
                                                            if (progress >= 100) {
                                                                builder.setContentTitle("下载完成 点击安装").setContentText(apkSavename).setProgress(0, 0, false).setOngoing(false);
                                                                if (pendingIntent != null) {
                                                                    builder.setContentIntent(pendingIntent);
                                                                }
                                                                notificationManager.notify(DownloadTask.notifiedApkList.indexOf(apkSavename), builder.build());
                                                            }
                                                            else {
                                                                builder.setProgress(100, progress, false);
                                                                builder.setContentText("下载" + progress + "%");
                                                                notificationManager.notify(DownloadTask.notifiedApkList.indexOf(apkSavename), builder.build());
                                                            }
                                                        }
                                                    }
                                                    catch (Exception ex2) {
                                                        AdLogReporter.getInstance().report("004", "DownLoadTask 001: " + ex2.getMessage(), ex2);
                                                    }
                                                }
                                            }
                                        }
                                                
                                        @Override
                                        public final void onDownloadFinished() {
                                            // skipFinish is a static one-shot flag: the first
                                            // finish callback of any download that sees it clears
                                            // it and skips all the work below, including the
                                            // callback and the install.
                                            if (AdGlobalState.skipFinish) {
                                                AdGlobalState.skipFinish = false;
                                                return;
                                            }
                                            // Removing the name lets the same file be downloaded
                                            // again and silences later progress callbacks.
                                            if (DownloadTask.downloadingApkList.contains(apkSavename)) {
                                                DownloadTask.downloadingApkList.remove(apkSavename);
                                            }
                                            // Reset before the re-post thread starts, so a
                                            // repeated finish call runs the full five re-posts
                                            // again.
                                            retryCount = 0;
                                            // The listener gets a final 100 only if progress
                                            // already reached 100.
                                            if (progressListener != null && lastProgress == 100) {
                                                progressListener.onProgressChange(100);
                                            }
                                            // Re-post the finished notification a few times so it is not overwritten by late progress updates
                                            new Thread(() -> {
                                                    Thread.currentThread().setUncaughtExceptionHandler(CrashHandler.handler);
                                                    // Five re-posts 300 ms apart, about 1.5 s in all,
                                                    // each reusing the same builder and notification id.
                                                    while (retryCount < 5) {
                                                        ++retryCount;
                                                        try {
                                                            try {
                                                                Thread.sleep(300L);
                                                            }
                                                            catch (InterruptedException ex) {
                                                                ex.printStackTrace();
                                                            }
                                                            if (builder != null) {
                                                                builder.setContentTitle("下载完成 点击安装").setContentText(apkSavename).setProgress(0, 0, false).setOngoing(false);
                                                                if (pendingIntent != null) {
                                                                    builder.setContentIntent(pendingIntent);
                                                                }
                                                                notificationManager.notify(DownloadTask.notifiedApkList.indexOf(apkSavename), builder.build());
                                                            }
                                                        }
                                                        catch (Exception ex2) {}
                                                    }
                                            }).start();
                                            // The immediate post, followed by a 200 ms sleep,
                                            // blocks the thread that delivered onDownloadFinished
                                            // before the callback and install run.
                                            try {
                                                if (builder != null) {
                                                    builder.setContentTitle("下载完成 点击安装").setContentText(apkSavename).setProgress(0, 0, false).setOngoing(false);
                                                    if (pendingIntent != null) {
                                                        builder.setContentIntent(pendingIntent);
                                                    }
                                                    notificationManager.notify(DownloadTask.notifiedApkList.indexOf(apkSavename), builder.build());
                                                    try {
                                                        Thread.sleep(200L);
                                                    }
                                                    catch (InterruptedException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            }
                                            catch (Exception ex2) {}
                                            if (downloadCallback != null) {
                                                downloadCallback.onDownloadFinished();
                                            }
                                            // Installs the same file (saveDir plus apkSavename)
                                            // that the notification's tap intent points to.
                                            ApkInstaller.install(context, saveDir, apkSavename);
                                        }
                                    });
                                    // DownloadInfo pairs the saved name with its URL so the task
                                    // can be looked up later.
                                    final DownloadInfo downloadInfo = new DownloadInfo(apkSavename, downloadUrl);
                                    downloader.setDownloadInfo(downloadInfo);
                                    // saveDir is static on FileDownloader, so each call overwrites
                                    // it for all downloads.
                                    FileDownloader.saveDir = saveDir;
                                    downloader.start(downloadUrl, saveDir);
                                    // The URL entries are written after start and are removed only
                                    // by clearDownloadTask, not on finish.
                                    DownloadTask.urlToFileName.put(downloadUrl, apkSavename);
                                    DownloadTask.urlToTask.put(downloadUrl, downloader);
                                    DownloadTask.urlToDownloadInfo.put(downloadUrl, downloadInfo);
                                }
                            }
                        });
                        // Exceptions thrown later inside the Runnable run on the UI thread and do
                        // not reach the catch below.
                        return;
                    }
                }
                catch (Exception ex3) {

                    // Reached for a malformed URL, a failure opening the connection or a
                    // non-Activity context; the failure callback runs on this background thread.
                    if (downloadCallback != null) {

                        downloadCallback.onDownloadFailed();
                    }
                    Logger.error("ADallianceLog","MyDownLoadListener  MyDownLoadListener Exception" + ex3.getMessage());
                }
            }
        }.start();
    }
}
