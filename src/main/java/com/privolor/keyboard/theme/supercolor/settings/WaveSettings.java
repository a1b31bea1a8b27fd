package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, one key per value, in the default preferences.
 */
public class WaveSettings {
    private static final String KEY_RATE_US_SHOWN = "rate_us_shown";

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void markRateUsShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_RATE_US_SHOWN, shown).apply();
    }

    public static boolean isRateUsShown(Context context) {
        return prefs(context).getBoolean(KEY_RATE_US_SHOWN, false);
    }
}
