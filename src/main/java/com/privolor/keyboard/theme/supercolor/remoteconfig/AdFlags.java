package com.privolor.keyboard.theme.supercolor.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Which startup ad the home screen loads.
 */
public class AdFlags {
    /**
     * The startup ad is an interstitial rather than a full-screen native ad.
     */
    public final boolean useInterstitial;

    private AdFlags(FirebaseRemoteConfig config) {
        useInterstitial = config.getBoolean("ads_use_interstitial");
    }

    public static AdFlags get() {
        return new AdFlags(RemoteFlags.config());
    }
}
