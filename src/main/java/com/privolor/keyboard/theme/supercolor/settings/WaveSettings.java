package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, one key per value, in the default preferences.
 */
public class WaveSettings {
    private static final String KEY_RATE_US_SHOWN = "rate_us_shown";
    public static final String KEY_SELECTED_WALLPAPER = "selected_wallpaper";
    private static final String KEY_SWIPE_HINT_SHOWN = "swipe_hint_shown";
    /**
     * Premium: every effect is unlocked.
     */
    public static final String KEY_PREMIUM = "premium";

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void markRateUsShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_RATE_US_SHOWN, shown).apply();
    }

    public static boolean isRateUsShown(Context context) {
        return prefs(context).getBoolean(KEY_RATE_US_SHOWN, false);
    }

    /**
     * The package of the wallpaper the wallpaper service shows.
     */
    public static void setSelectedWallpaper(Context context, String packageName) {
        prefs(context).edit().putString(KEY_SELECTED_WALLPAPER, packageName).apply();
    }

    public static String getSelectedWallpaper(Context context) {
        return prefs(context).getString(KEY_SELECTED_WALLPAPER, null);
    }

    public static boolean isAllUnlocked(Context context) {
        return prefs(context).getBoolean(KEY_PREMIUM, false);
    }

    public static boolean isSwipeHintShown(Context context) {
        return prefs(context).getBoolean(KEY_SWIPE_HINT_SHOWN, false);
    }

    public static void setSwipeHintShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_SWIPE_HINT_SHOWN, shown).apply();
    }
}
