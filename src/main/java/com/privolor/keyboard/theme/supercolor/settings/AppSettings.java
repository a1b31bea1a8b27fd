package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.livewallpaper.data.AppAttrib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings the home screens read, in the same store and under the same keys as WaveSettings.
 */
public class AppSettings extends WaveSettings {
    public static final String KEY_REWARD_ITEMS = "reward_items";
    private static final String KEY_MORE_LIVE_WALLPAPERS = "more_live_wallpapers";
    private static final String KEY_THEME_COLOR = "theme_color";
    private static final String KEY_COLOR_LAUNCH_COUNT = "color_launch_count";
    private static final String KEY_ADS_REMOVED = "ads_removed";
    private static final String KEY_KEYBOARD_APP = "keyboard_app";
    private static final String KEY_MAIN_SCREEN_SHOWN = "main_screen_shown";
    private static final String KEY_STARTUP_COUNTER = "startup_counter";
    /**
     * The short name of the live wallpaper being set, written by the wallpaper apply flow.
     */
    private static final String KEY_WALLPAPER_SHORTNAME = "wallpaper_shortname";

    /**
     * The first launch starts the discount offer.
     */
    public static void onAppLaunch(Context context) {
        if (getOfferStartTime(context) == 0L) {
            setOfferStartTime(context, System.currentTimeMillis());
        }
    }

    /**
     * A live wallpaper counts as applied once the wallpaper service has one to show.
     */
    public static boolean isApplyLiveWallpaperClicked(Context context) {
        return getSelectedWallpaper(context) != null;
    }

    public static void setStartupCounter(Context context, int count) {
        prefs(context).edit().putInt(KEY_STARTUP_COUNTER, count).apply();
    }

    /**
     * The live wallpapers the server offered, as first stored; empty when none are.
     */
    public static List<AppAttrib> getMoreLiveWallpapers(Context context) {
        return readList(context, KEY_MORE_LIVE_WALLPAPERS, new TypeToken<List<AppAttrib>>() {
        }.getType());
    }

    public static void setMoreLiveWallpapers(Context context, List<AppAttrib> wallpapers) {
        writeList(context, KEY_MORE_LIVE_WALLPAPERS, wallpapers);
    }

    public static List<RewardItem> getRewardItems(Context context) {
        return readList(context, KEY_REWARD_ITEMS, new TypeToken<List<RewardItem>>() {
        }.getType());
    }

    public static void setRewardItems(Context context, List<RewardItem> items) {
        writeList(context, KEY_REWARD_ITEMS, items);
    }

    private static <T> List<T> readList(Context context, String key, Type type) {
        List<T> list = new Gson().fromJson(prefs(context).getString(key, "[]"), type);
        return list == null ? new ArrayList<>() : list;
    }

    private static void writeList(Context context, String key, List<?> list) {
        prefs(context).edit().putString(key, new Gson().toJson(list)).apply();
    }

    /**
     * The theme colour a deep link named; "" when none, "nocolor" when the link said so.
     */
    public static String getThemeColor(Context context) {
        return prefs(context).getString(KEY_THEME_COLOR, "");
    }

    public static void setThemeColor(Context context, String color) {
        prefs(context).edit().putString(KEY_THEME_COLOR, color == null ? "" : color).apply();
    }

    /**
     * Counts one more launch with a theme colour set and returns the count so far.
     */
    public static int incrementColorLaunchCount(Context context) {
        int count = prefs(context).getInt(KEY_COLOR_LAUNCH_COUNT, 0) + 1;
        prefs(context).edit().putInt(KEY_COLOR_LAUNCH_COUNT, count).apply();
        return count;
    }

    public static boolean areAdsRemoved(Context context) {
        return prefs(context).getBoolean(KEY_ADS_REMOVED, false);
    }

    /**
     * The package of the keyboard app a deep link sent the user for; its store page is the one to open.
     */
    public static String getKeyboardShortCode(Context context) {
        return prefs(context).getString(KEY_KEYBOARD_APP, "");
    }

    public static void setKeyboardApp(Context context, String keyboardApp) {
        prefs(context).edit().putString(KEY_KEYBOARD_APP, keyboardApp == null ? "" : keyboardApp).apply();
    }

    public static void setMainScreenShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_MAIN_SCREEN_SHOWN, shown).apply();
    }

    /**
     * The live wallpaper the user was setting last, "" when none.
     */
    public static String getCurrentWallpaperTheme(Context context) {
        return prefs(context).getString(KEY_WALLPAPER_SHORTNAME, "");
    }
}
