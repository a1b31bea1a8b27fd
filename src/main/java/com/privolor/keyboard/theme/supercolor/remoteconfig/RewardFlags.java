package com.privolor.keyboard.theme.supercolor.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the home screen offers rewards.
 */
public class RewardFlags {
    /**
     * The reward entry is shown.
     */
    public final boolean enabled;

    private RewardFlags(FirebaseRemoteConfig config) {
        enabled = config.getBoolean("reward_enabled");
    }

    public static RewardFlags get() {
        return new RewardFlags(RemoteFlags.config());
    }
}
