package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.privolor.keyboard.theme.supercolor.settings.ServerSettings;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.keyboard.theme.utils.NetworkUtils;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import com.privolor.livewallpaper.libgdx.GdxWallpaperService;

import app.common.prefs.PrefUtils;

public class WallpaperApplier {

    /**
     * Makes the wallpaper the one the wallpaper service shows, then opens the system screen that
     * sets the service as live wallpaper (request 1234), or the live-wallpaper chooser where that
     * screen is missing (request 4321).
     */
    public static void apply(Activity activity, LiveWallpaper wallpaper) {
        String packageName = wallpaper.getPackageName();
        WaveSettings.setSelectedWallpaper(activity, packageName);
        WaveSettings.setApplyWallpaperClicked(activity);
        PrefUtils.putString(activity, "wallpaper_shortname", NetworkUtils.getResourceName(packageName));
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(activity, GdxWallpaperService.class));
        try {
            activity.startActivityForResult(intent, 1234);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 4321);
        }
    }

    /**
     * Downloads the wallpaper package into the installed wallpapers, in the background.
     */
    public static void startDownload(Context context, String packageName) {
        DownloadPackageService.doStartDownload(context, packageName,
                ServerSettings.getBaseUrl(context) + "res/",
                AppDiskManagerBase.getAppsDir(context, "downloadedThemes/").getAbsolutePath(),
                null);
    }
}
