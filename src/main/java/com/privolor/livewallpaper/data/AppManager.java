package com.privolor.livewallpaper.data;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed wallpapers, as InstalledAppRepository last found them on disk.
 */
public class AppManager {
    private static AppManager instance;

    private final Map<String, LiveWallpaper> apps = new HashMap<>();

    public static synchronized AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Null when no installed wallpaper has that package name.
     */
    public synchronized LiveWallpaper getAppByPackageName(String packageName) {
        return apps.get(packageName);
    }

    synchronized void setApps(List<LiveWallpaper> installed) {
        apps.clear();
        for (LiveWallpaper app : installed) {
            apps.put(app.getPackageName(), app);
        }
    }
}
