package com.privolor.keyboard.theme.supercolor.config;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.supercolor.remoteconfig.RemoteFlags;

/**
 * How the call-end screen looks, from remote config.
 */
public class CallEndConfig {
    /**
     * The screen's layout, named by remote config and looked up among the app's layouts.
     */
    public final int layoutId;
    /**
     * With no call to show, the screen congratulates the user on the unlocked caller instead of closing.
     */
    public final boolean congratsEnabled;

    private CallEndConfig(FirebaseRemoteConfig config, Context context) {
        layoutId = context.getResources().getIdentifier(config.getString("call_end_layout"), "layout",
                context.getPackageName());
        congratsEnabled = config.getBoolean("call_end_congrats_enabled");
    }

    public static CallEndConfig getInstance() {
        return new CallEndConfig(RemoteFlags.config(), FirebaseApp.getInstance().getApplicationContext());
    }
}
