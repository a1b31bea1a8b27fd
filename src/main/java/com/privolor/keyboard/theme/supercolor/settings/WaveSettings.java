/*
 * Static accessors over the default SharedPreferences, with one key per value. Booleans go through
 * getFlag/setFlag and read false when missing. Strings read "" when missing, except the selected
 * wallpaper, which reads null. The offer time reads 0. Writes use apply(), so new values are
 * visible to reads at once while the disk write happens later. The package-private prefs() lets
 * same-package settings classes share the store.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, one key per value, in the default preferences.
 */
public class WaveSettings {
    /**
     * These strings are the stored key names. Renaming one makes previously saved values
     * unreachable.
     */
    private static final String KEY_RATE_US_SHOWN = "rate_us_shown";
    public static final String KEY_SELECTED_WALLPAPER = "selected_wallpaper";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_OFFER_START_TIME = "offer_start_time";
    private static final String KEY_MAIN_FEATURE = "main_feature";
    private static final String KEY_FIRST_BUTTON = "first_button";
    private static final String KEY_SET_KEYBOARD_CLICKED = "set_keyboard_clicked";
    private static final String KEY_GET_KEYBOARD_CLICKED = "get_keyboard_clicked";
    private static final String KEY_SET_WALLPAPER_CLICKED = "set_wallpaper_clicked";
    private static final String KEY_APPLY_WALLPAPER_CLICKED = "apply_wallpaper_clicked";
    private static final String KEY_POPUP_EXIT_APPLY_LW_CLICKED = "popup_exit_apply_lw_clicked";
    private static final String KEY_REMIND_NOTIFICATION_SHOWN = "remind_notification_shown";
    private static final String KEY_SWIPE_HINT_SHOWN = "swipe_hint_shown";

    /**
     * Every read and write goes through this, so all values live in the one default preferences
     * file.
     */
    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key that was never written reads as false.
     */
    private static boolean getFlag(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void setFlag(Context context, String key, boolean value) {
        // apply() updates the in-memory copy before returning, so a read right after sees the new
        // value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void markRateUsShown(Context context, boolean shown) {
        setFlag(context, KEY_RATE_US_SHOWN, shown);
    }

    public static boolean isRateUsShown(Context context) {
        return getFlag(context, KEY_RATE_US_SHOWN);
    }

    /**
     * The package of the wallpaper the wallpaper service shows.
     */
    public static void setSelectedWallpaper(Context context, String packageName) {
        // Passing null to putString removes the key, which makes getSelectedWallpaper return null
        // again.
        prefs(context).edit().putString(KEY_SELECTED_WALLPAPER, packageName).apply();
    }

    public static String getSelectedWallpaper(Context context) {
        // The null default lets callers tell "never set" apart from a stored string.
        return prefs(context).getString(KEY_SELECTED_WALLPAPER, null);
    }

    public static boolean isPremium(Context context) {
        return getFlag(context, KEY_PREMIUM);
    }

    public static void setPremium(Context context, boolean premium) {
        setFlag(context, KEY_PREMIUM, premium);
    }

    /**
     * When the discount offer started, in ms since the epoch; 0 until the first launch records it.
     */
    public static long getOfferStartTime(Context context) {
        // 0 means the offer has not started yet. AppSettings.onAppLaunch checks for exactly this
        // value.
        return prefs(context).getLong(KEY_OFFER_START_TIME, 0L);
    }

    /**
     * Package-private, so only this package's code can record the offer start.
     */
    static void setOfferStartTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_OFFER_START_TIME, time).apply();
    }

    /**
     * "lw" when the live wallpaper is the feature the user came for; "" until a deep link sets it.
     */
    public static String getMainFeature(Context context) {
        return prefs(context).getString(KEY_MAIN_FEATURE, "");
    }

    public static void setMainFeature(Context context, String mainFeature) {
        // Null is stored as "", so the getter never returns null and hasSelectedContent can call
        // isEmpty on it.
        prefs(context).edit().putString(KEY_MAIN_FEATURE, mainFeature == null ? "" : mainFeature).apply();
    }

    public static boolean isMainFeatureLw(Context context) {
        // Calling equals on the literal handles any stored value. The match is case-sensitive, so
        // "LW" gives false.
        return "lw".equals(getMainFeature(context));
    }

    /**
     * The theme type ("kb" or "lw") of the first button the user was sent to; "" when not set.
     */
    public static String getFirstButton(Context context) {
        return prefs(context).getString(KEY_FIRST_BUTTON, "");
    }

    public static void setFirstButton(Context context, String firstButton) {
        prefs(context).edit().putString(KEY_FIRST_BUTTON, firstButton == null ? "" : firstButton).apply();
    }

    /**
     * True once a deep link has named the theme the user came for.
     */
    public static boolean hasSelectedContent(Context context) {
        // Either field being non-empty is enough. For example, main feature "" and first button
        // "kb" gives true.
        return !getMainFeature(context).isEmpty() || !getFirstButton(context).isEmpty();
    }

    public static boolean isSetKeyboardClicked(Context context) {
        return getFlag(context, KEY_SET_KEYBOARD_CLICKED);
    }

    /**
     * The click setters only ever write true. Nothing in this class resets them to false.
     */
    public static void setSetKeyboardClicked(Context context) {
        setFlag(context, KEY_SET_KEYBOARD_CLICKED, true);
    }

    public static boolean isGetKeyboardClicked(Context context) {
        return getFlag(context, KEY_GET_KEYBOARD_CLICKED);
    }

    public static void setGetKeyboardClicked(Context context) {
        setFlag(context, KEY_GET_KEYBOARD_CLICKED, true);
    }

    public static boolean isSetWallpaperClicked(Context context) {
        return getFlag(context, KEY_SET_WALLPAPER_CLICKED);
    }

    public static void setSetWallpaperClicked(Context context) {
        setFlag(context, KEY_SET_WALLPAPER_CLICKED, true);
    }

    public static boolean isApplyWallpaperClicked(Context context) {
        return getFlag(context, KEY_APPLY_WALLPAPER_CLICKED);
    }

    public static void setApplyWallpaperClicked(Context context) {
        setFlag(context, KEY_APPLY_WALLPAPER_CLICKED, true);
    }

    public static boolean isPopupExitApplyLwClicked(Context context) {
        return getFlag(context, KEY_POPUP_EXIT_APPLY_LW_CLICKED);
    }

    public static void setPopupExitApplyLwClicked(Context context) {
        setFlag(context, KEY_POPUP_EXIT_APPLY_LW_CLICKED, true);
    }

    public static boolean isRemindNotificationShown(Context context) {
        return getFlag(context, KEY_REMIND_NOTIFICATION_SHOWN);
    }

    public static void setRemindNotificationShown(Context context) {
        setFlag(context, KEY_REMIND_NOTIFICATION_SHOWN, true);
    }

    public static boolean isSwipeHintShown(Context context) {
        return getFlag(context, KEY_SWIPE_HINT_SHOWN);
    }

    /**
     * Unlike the click flags, this flag and the rate-us flag take an explicit value, so they can
     * be cleared again.
     */
    public static void setSwipeHintShown(Context context, boolean shown) {
        setFlag(context, KEY_SWIPE_HINT_SHOWN, shown);
    }
}
