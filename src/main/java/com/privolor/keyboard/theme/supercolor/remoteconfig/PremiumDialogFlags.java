package com.privolor.keyboard.theme.supercolor.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * How the Best theme entry offers the premium app.
 */
public class PremiumDialogFlags {
    /**
     * A dialog offers the premium app; otherwise its store page opens.
     */
    public final boolean showDialog;

    private PremiumDialogFlags(FirebaseRemoteConfig config) {
        showDialog = config.getBoolean("premium_dialog_show");
    }

    public static PremiumDialogFlags get() {
        return new PremiumDialogFlags(RemoteFlags.config());
    }
}
