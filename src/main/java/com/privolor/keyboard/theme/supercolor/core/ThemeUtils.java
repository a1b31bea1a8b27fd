/*
 * Static helpers for this theme's identity: its fixed package name, store URL, short name and
 * premium app name. They also check the installed keyboard app's version. The premium name comes
 * from the loaded ConfigResponse when that has data, and from string resources otherwise.
 */
package com.privolor.keyboard.theme.supercolor.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.NetworkUtils;

public class ThemeUtils {

    private static String logTag = "ThemeUtils";

    public static String getPremiumAppName(Context context) {
        String appName = context.getString(R.string.app_name_premium);
        String appName2 = context.getString(R.string.app_name_premium2);
        ConfigResponse config = ConfigResponse.load(context);

        if (config.isEmpty()) {
            appName = appName.equals(appName2) ? appName2 : appName;
        } else {
            // When config is loaded, its premium_app_name is used; if that equals this app's
            // package name, app_name_premium2 is returned instead.
            appName = config.premium_app_name;
            if (appName.equals(getAppPackageName())) {
                appName = appName2;
            }
        }
        return appName;
    }

    // ---------- VERSION ----------

    public static String getAppPackageName() {
        // Fixed here instead of being read from the context.
        return "com.privolor.diamond.live.wallpaper";
    }

    public static String getPackageIdentifier() {
        return NetworkUtils.buildMarketUrl("com.privolor.diamond.live.wallpaper");
    }

    /**
     * The theme's short name, the last part of its package name, as NetworkUtils.getDisplayName forms it.
     */
    public static String getShortName() {
        return NetworkUtils.getDisplayName(getAppPackageName());
    }

    public static boolean isKeyboardVersionBelowMinimum(Context context) {
        AppVersion keyboard = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(AppConstants.keyboardPackage, 0);
            keyboard = new AppVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "isKeyboardVersionBelowMinimum", e);
        }

        if (keyboard == null) {
            return false; // keyboard isn't installed
        }

        // A version that fails to parse compares equal to 1.62.6 and gives false. For example,
        // "1.61.9" is below 1.62.6 because minor 61 < 62, and "1.62" is below it because the
        // missing patch counts as -1.
        return keyboard.isOlderThan(new AppVersion("1.62.6"));
    }
}
