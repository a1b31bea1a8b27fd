/*
 * Counts installed packages whose name starts with a prefix, leaving out this app itself.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Counts the other installed apps whose package starts with a prefix.
 */
public class InstalledAppsCounter {

    public static int countInstalled(Context context, String packagePrefix) {
        int count = 0;
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // An empty prefix matches every package, so the count is then all installed apps but
            // this one.
            if (info.packageName.startsWith(packagePrefix) && !info.packageName.equals(context.getPackageName())) {
                count++;
            }
        }
        return count;
    }
}
