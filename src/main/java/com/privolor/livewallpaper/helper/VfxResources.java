/*
 * Downloads the effects bundle from the API base url and saves it as vfx.zip in the cache dir,
 * reporting percentage steps as it goes. It then unpacks the bundle into vfx/ under the files dir
 * and deletes the zip. download returns a cold Observable, so each subscription runs the download
 * again. The work runs on an IO thread, and the states arrive on the main thread. isDownloaded
 * looks for a folder under getRoot, which is the files dir itself, so effect folders are resolved
 * relative to it.
 */
package com.privolor.livewallpaper.helper;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The effects' particle files and images. The server keeps them in one bundle, res/vfx.zip, which is
 * unpacked into the app's vfx/ folder; Effect.path and Effect.folder are paths under getRoot.
 */
public class VfxResources {
    private static final String BUNDLE = "vfx";

    public static File getRoot(Context context) {
        // An empty subdir gives the files dir itself, which is the parent of vfx/.
        return AppDiskManagerBase.getAppsDir(context, "");
    }

    public static boolean isDownloaded(Context context, String folder) {
        return new File(getRoot(context), folder).isDirectory();
    }

    /**
     * Downloads and unpacks the bundle on an IO thread; the states arrive on the main thread, the
     * last one complete or failed.
     */
    public static Observable<VfxDownloadState> download(Context context) {
        final File target = AppDiskManagerBase.getAppsDir(context, BUNDLE + "/");
        final String url = AppConstants.apiBaseUrl + "res/" + BUNDLE + ".zip";
        // The network and disk work sits inside create, so nothing runs until someone subscribes,
        // and the IO scheduler set below keeps it off the main thread.
        return Observable.<VfxDownloadState>create(emitter -> {
            File zip = new File(context.getCacheDir(), BUNDLE + ".zip");
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes an IOException, so it takes the same error path as
                    // a network failure.
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                ResponseBody body = response.body();
                // contentLength is -1 when the server does not send a length. The percentage then
                // stays 0 until the complete state.
                long total = body.contentLength();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(zip)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastProgress = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // The multiplication is done in long, and a state is sent only when the
                        // whole percent changes. For example, 5,000 of 200,000 bytes gives 2.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            emitter.onNext(VfxDownloadState.inProgress(progress));
                        }
                    }
                }
                // Unpacking starts only after the inner try has fully written and closed the zip.
                DownloadPackageService.unzip(zip, target);
                emitter.onNext(VfxDownloadState.complete());
            } catch (IOException e) {
                Log.e("VfxResources", "download", e);
                // An I/O failure is sent as an error state rather than onError, so subscribers get
                // it as a normal last item followed by completion.
                emitter.onNext(VfxDownloadState.error());
            } finally {
                // The zip is deleted whether unpacking worked or not; only the unpacked folder
                // remains.
                zip.delete();
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
