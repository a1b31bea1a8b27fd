package com.privolor.keyboard.theme.supercolor.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.diamond.live.wallpaper.R;

/**
 * Home-screen switches from remote config. Each flag class reads the values active when get() is called.
 */
public class RemoteFlags {
    private static boolean defaultsSet;

    /**
     * The daily reward takes the More Themes slot.
     */
    public final boolean dailyRewardEnabled;

    private RemoteFlags(FirebaseRemoteConfig config) {
        dailyRewardEnabled = config.getBoolean("daily_reward_enabled");
    }

    public static RemoteFlags get() {
        return new RemoteFlags(config());
    }

    /**
     * Remote config with the in-app defaults set, so a screen that starts before the home screen has set them
     * (the call-end screen) still reads them.
     */
    public static synchronized FirebaseRemoteConfig config() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        if (!defaultsSet) {
            config.setDefaultsAsync(R.xml.remote_config_defaults);
            defaultsSet = true;
        }
        return config;
    }
}
