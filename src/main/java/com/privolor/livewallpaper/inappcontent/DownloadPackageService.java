/*
 * Fetches a package's zip over HTTP on a background thread, saves it as destDir/<package>.zip,
 * unpacks it into destDir/<package>/ and then deletes the zip. Callers start the work with
 * doStartDownload and follow it by creating a DownloadStateHandler for the same package name. The
 * service and its handlers share only the action string and the package-name extra. Each status
 * and progress value travels as extras on a local broadcast sent by report.
 */
package com.privolor.livewallpaper.inappcontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a wallpaper package, <base url><package>.zip, and unzips it into
 * <dest dir>/<package>/. Each step is broadcast in-app to the DownloadStateHandler of that package:
 * download_started, download_progress (with its percentage), download_success, then zip_success
 * once the files are in place; no_download when the server has no such package, download_error
 * when anything else fails.
 */
public class DownloadPackageService extends Service {
    /**
     * Used both by report and by the handler's filter; local broadcasts reach only receivers
     * registered when they are sent, so states sent before a handler exists are lost to it.
     */
    private static final String ACTION_STATE = "com.privolor.livewallpaper.action.DOWNLOAD_PACKAGE_STATE";
    private static final String EXTRA_PACKAGE_NAME = "package_name";
    private static final String EXTRA_BASE_URL = "base_url";
    private static final String EXTRA_DEST_DIR = "dest_dir";

    /**
     * Extras are merged after the three keys, so a Bundle holding "package_name", "base_url" or
     * "dest_dir" overrides them.
     */
    public static void doStartDownload(Context context, String packageName, String baseUrl, String destDir, Bundle extras) {
        Intent intent = new Intent(context, DownloadPackageService.class)
                .putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtra(EXTRA_BASE_URL, baseUrl)
                .putExtra(EXTRA_DEST_DIR, destDir);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        String baseUrl = intent.getStringExtra(EXTRA_BASE_URL);
        // The dest_dir extra is required: without it, new File(null) throws NullPointerException
        // here.
        File destDir = new File(intent.getStringExtra(EXTRA_DEST_DIR));
        // Network access is not allowed on Android's main thread, so each start gets its own
        // thread. stopSelf(startId) stops the service only if no later start has arrived.
        new Thread(() -> {
            download(packageName, baseUrl, destDir);
            stopSelf(startId);
        }).start();
        // If the process is killed, the service is not restarted and the download is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void download(String packageName, String baseUrl, File destDir) {
        report(packageName, "download_started", 0);
        File zip = new File(destDir, packageName + ".zip");
        try {
            // The name is appended directly, so baseUrl must already end with its path separator.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + packageName + ".zip").openConnection();
            // getResponseCode sends the request; on 404 the finally block still runs, deleting a
            // zip that was never written.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                report(packageName, "no_download", 0);
                return;
            }
            // Any other non-200 code becomes an IOException and ends as download_error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            destDir.mkdirs();
            // This is -1 when the server sends no length, and then no progress broadcast is sent
            // at all.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Worked example: with total 2,000,000, after 8,192 bytes percent is 0, and
                    // after 20,480 bytes it is 1. Because percent must exceed reported, at most
                    // 100 progress broadcasts are sent.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent > reported) {
                        reported = percent;
                        report(packageName, "download_progress", percent);
                    }
                }
            }
            // Sent before unpacking, so if unzip throws, the listener sees download_success
            // followed by download_error and never zip_success.
            report(packageName, "download_success", 100);
            unzip(zip, new File(destDir, packageName));
            report(packageName, "zip_success", 100);
        } catch (IOException e) {
            report(packageName, "download_error", 0);
        } finally {
            // Runs on every path, including success, so only the unpacked files remain.
            zip.delete();
        }
    }

    /**
     * Unpacks the zip's entries into dir.
     */
    public static void unzip(File zip, File dir) throws IOException {
        // Each entry is written relative to dir, and existing files with the same name are
        // overwritten.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, so each file gets only its
                    // own bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private void report(String packageName, String status, int progress) {
        Intent state = new Intent(ACTION_STATE)
                .putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtra("package_status", status)
                .putExtra("package_progress", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(state);
    }

    /**
     * Hands the download states of one package to its listener, on the main thread.
     */
    public static class DownloadStateHandler extends BroadcastReceiver {
        public interface Listener {
            void onStateChanged(Bundle state);
        }

        private final String packageName;
        private final Listener listener;

        /**
         * Registration starts in the constructor, so the owner must call unregister when done.
         */
        public DownloadStateHandler(Context context, String packageName, Listener listener) {
            this.packageName = packageName;
            this.listener = listener;
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_STATE));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every handler receives every package's states; packageName must be non-null or this
            // throws.
            if (packageName.equals(intent.getStringExtra(EXTRA_PACKAGE_NAME))) {
                listener.onStateChanged(intent.getExtras());
            }
        }

        public void unregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }
}
