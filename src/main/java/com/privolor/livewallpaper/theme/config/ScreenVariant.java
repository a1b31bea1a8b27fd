/*
 * Picks the paywall layout from the remote config string "paywall_variant". Each call to load
 * reads the current value and maps "v2" and "v3" to their layouts. Any other value, empty or
 * unknown, falls back to v1.
 */
package com.privolor.livewallpaper.theme.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.diamond.live.wallpaper.R;

/**
 * The paywall layout under test, picked by the remote config key "paywall_variant" (v1, v2 or v3).
 */
public class ScreenVariant {
    public final String version;
    public final int layoutRes;

    private ScreenVariant(String version, int layoutRes) {
        this.version = version;
        this.layoutRes = layoutRes;
    }

    public static ScreenVariant load() {
        String version = FirebaseRemoteConfig.getInstance().getString("paywall_variant");
        switch (version) {
            case "v2":
                return new ScreenVariant(version, R.layout.fragment_premium_packs_v2);
            case "v3":
                return new ScreenVariant(version, R.layout.fragment_premium_packs_v3);
            default:
                // Reports "v1" rather than the raw string, so version always names the layout that
                // was actually chosen.
                return new ScreenVariant("v1", R.layout.fragment_premium_packs_v1);
        }
    }
}
