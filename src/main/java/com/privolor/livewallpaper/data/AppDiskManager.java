package com.privolor.livewallpaper.data;

import android.content.Context;

public class AppDiskManager extends AppDiskManagerBase {

    /**
     * True when the wallpaper packageName (short name shortName) is installed: its folder holds its
     * descriptor.
     */
    public static boolean appResourcesExist(Context context, String packageName, String shortName) {
        return LiveWallpaper.descriptorOf(getWallpaperDir(context, packageName)).isFile();
    }
}
