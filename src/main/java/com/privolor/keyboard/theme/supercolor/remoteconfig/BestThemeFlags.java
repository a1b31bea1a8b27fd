package com.privolor.keyboard.theme.supercolor.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * How the Best theme slot and its ad look.
 */
public class BestThemeFlags {
    /**
     * The "Ad" mark on the Best theme entry is hidden.
     */
    public final boolean hideAdLogo;
    /**
     * The home native ad is shown as a plus icon in the Best theme slot instead of the native ad area.
     */
    public final boolean plusIconLayout;

    private BestThemeFlags(FirebaseRemoteConfig config) {
        hideAdLogo = config.getBoolean("best_theme_hide_ad_logo");
        plusIconLayout = config.getBoolean("best_theme_plus_icon_layout");
    }

    public static BestThemeFlags get() {
        return new BestThemeFlags(RemoteFlags.config());
    }
}
