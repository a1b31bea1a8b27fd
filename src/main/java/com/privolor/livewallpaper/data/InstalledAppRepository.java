/*
 * Rescans downloadedThemes/ on request. Each subfolder with a readable descriptor becomes a
 * LiveWallpaper, and the full list replaces AppManager's map. setContext must be called before
 * fetchInstalledApps, which needs the context to find the folder.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the wallpapers installed in downloadedThemes/ and hands them to AppManager.
 */
public class InstalledAppRepository {
    private static final InstalledAppRepository INSTANCE = new InstalledAppRepository();

    private Context context;

    public static InstalledAppRepository get() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Rescans the wallpaper folders now; reason is only logged.
     */
    public void fetchInstalledApps(String reason) {
        Log.d("InstalledAppRepository", "fetchInstalledApps: " + reason);
        List<LiveWallpaper> installed = new ArrayList<>();
        File[] folders = AppDiskManagerBase.getAppsDir(context, AppDiskManagerBase.THEMES_DIR).listFiles();
        // listFiles returns null on an I/O error. In that case the list stays empty and AppManager
        // is cleared.
        if (folders != null) {
            for (File folder : folders) {
                LiveWallpaper app = LiveWallpaper.fromFolder(folder);
                // Folders without a parsable wallpaper.json are skipped.
                if (app != null) {
                    installed.add(app);
                }
            }
        }
        AppManager.getInstance(context).setApps(installed);
    }
}
