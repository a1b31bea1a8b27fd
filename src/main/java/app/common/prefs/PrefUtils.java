package app.common.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Plain string values in the default preferences.
 */
public class PrefUtils {

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
