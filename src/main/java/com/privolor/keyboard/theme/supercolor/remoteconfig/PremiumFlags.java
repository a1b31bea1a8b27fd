package com.privolor.keyboard.theme.supercolor.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the home screen offers the premium app.
 */
public class PremiumFlags {
    /**
     * The Best theme entry is hidden.
     */
    public final boolean hideBestTheme;

    private PremiumFlags(FirebaseRemoteConfig config) {
        hideBestTheme = config.getBoolean("premium_hide_best_theme");
    }

    public static PremiumFlags get() {
        return new PremiumFlags(RemoteFlags.config());
    }
}
