package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps what it downloads: folders under its files dir.
 */
public class AppDiskManagerBase {
    static final String THEMES_DIR = "downloadedThemes/";

    /**
     * The folder subdir (e.g. "downloadedThemes/") under the app's files dir, created if missing;
     * "" gives the files dir itself.
     */
    public static File getAppsDir(Context context, String subdir) {
        File dir = new File(context.getFilesDir(), subdir);
        dir.mkdirs();
        return dir;
    }

    /**
     * An installed wallpaper's folder: downloadedThemes/<packageName>/.
     */
    public static File getWallpaperDir(Context context, String packageName) {
        return new File(getAppsDir(context, THEMES_DIR), packageName);
    }
}
