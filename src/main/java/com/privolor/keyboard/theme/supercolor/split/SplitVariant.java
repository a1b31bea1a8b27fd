package com.privolor.keyboard.theme.supercolor.split;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.supercolor.remoteconfig.RemoteFlags;

/**
 * The A/B split the user is in (from remote config) and the features it switches on.
 */
public class SplitVariant {
    public final String name;
    /**
     * A notification reminds the user to set the keyboard.
     */
    public final boolean hasKeyboardReminder;
    /**
     * A notification reminds the user to set the live wallpaper.
     */
    public final boolean hasWallpaperReminder;
    /**
     * Back on the home screen shows a reminder of the next step before exiting.
     */
    public final boolean exitRemindersEnabled;
    /**
     * The full-screen native ad closes when the user comes back from opening it.
     */
    public final boolean closeNativeAdOnOpen;

    private SplitVariant(FirebaseRemoteConfig config) {
        name = config.getString("split_name");
        hasKeyboardReminder = config.getBoolean("split_keyboard_reminder");
        hasWallpaperReminder = config.getBoolean("split_wallpaper_reminder");
        exitRemindersEnabled = config.getBoolean("split_exit_reminders");
        closeNativeAdOnOpen = config.getBoolean("split_close_native_ad_on_open");
    }

    public static SplitVariant current() {
        return new SplitVariant(RemoteFlags.config());
    }
}
