package com.privolor.keyboard.theme.supercolor.remoteconfig;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * How the home screen is laid out.
 */
public class HomeFlags {
    /**
     * The splash (start) layout, named by remote config and looked up among the app's layouts.
     */
    public final int startLayoutId;
    /**
     * The home screen is a single view: its buttons take no clicks.
     */
    public final boolean singleViewHome;

    private HomeFlags(FirebaseRemoteConfig config, Context context) {
        startLayoutId = context.getResources().getIdentifier(config.getString("home_start_layout"), "layout",
                context.getPackageName());
        singleViewHome = config.getBoolean("home_single_view");
    }

    public static HomeFlags get() {
        return new HomeFlags(RemoteFlags.config(), FirebaseApp.getInstance().getApplicationContext());
    }
}
