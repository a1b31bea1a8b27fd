/*
 * Receives package-install broadcasts and, for names in the related-app families, logs install
 * events to Facebook App Events, Firebase Analytics and Flurry. The filter admits names containing
 * the shared prefix, plus the one lite keyboard package whose name lacks it. Each admitted package
 * gets at most one category event from the if-else chain, then the general Wave_App_Installed
 * event. An admitted name that matches no category gets only the general event.
 */
package com.privolor.keyboard.theme.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class NewInstallsCatcher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the add broadcast is handled, and other actions delivered to this receiver are
        // ignored.
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            Uri data = intent.getData();
            String packageName = data.toString();
            // The data URI has the form "package:<name>", so keeping the text after the last colon
            // turns "package:com.privolor.keyboard" into "com.privolor.keyboard".
            packageName = packageName.substring(packageName.lastIndexOf(":") + 1);
            // You must check that it is the package you want to be notified
            if(packageName.contains("com.privolor") || packageName.equals("com.keyboard.animated")) {

                // The Bundle feeds Facebook and Firebase and the Map feeds Flurry, so a key added
                // to one must also be added to the other to keep the three in step.
                Bundle bundle = new Bundle();
                bundle.putString("App_Name", packageName);
                Map<String, String> params = new HashMap<>();
                params.put("App_Name", packageName);

                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                // The checks run in order and the first match wins. "com.privolor.livewallpaper." with
                // its trailing dot matches sub-packages, while the bare "com.privolor.livewallpaper"
                // falls through to the exact check further down.
                if (packageName.contains("com.privolor.keyboard.theme")) {
                    logger.logEvent("Keyboard_Theme_Installed", bundle);
                    mFirebaseAnalytics.logEvent("Keyboard_Theme_Installed", bundle);
                    FlurryAgent.logEvent("Keyboard_Theme_Installed", params);
                } else if (packageName.contentEquals("com.privolor.keyboard")) {
                    logger.logEvent("Wave_Keyboard_Installed", bundle);
                    mFirebaseAnalytics.logEvent("Wave_Keyboard_Installed", bundle);
                    FlurryAgent.logEvent("Wave_Keyboard_Installed", params);
                } else if (packageName.contentEquals("com.keyboard.animated")) {
                    logger.logEvent("Wave_Keyboard_Lite_Installed", bundle);
                    mFirebaseAnalytics.logEvent("Wave_Keyboard_Lite_Installed", bundle);
                    FlurryAgent.logEvent("Wave_Keyboard_Lite_Installed", params);
                } else if (packageName.contains("com.privolor.livewallpaper.")) {
                    logger.logEvent("Live_Wallpaper_Installed", bundle);
                    mFirebaseAnalytics.logEvent("Live_Wallpaper_Installed", bundle);
                    FlurryAgent.logEvent("Live_Wallpaper_Installed", params);
                } else if (packageName.contentEquals("com.privolor.livewallpaper")) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // The stored install location is added as label only when non-empty, and only
                    // to the Bundle, so Flurry never receives it. It also stays on the Bundle for
                    // the general event below.
                    if (!prefs.getString("install_lw_location", "").equals("")) {
                        bundle.putString("label", prefs.getString("install_lw_location", ""));
                    }
                    logger.logEvent("Wave_LW_Installed", bundle);
                    mFirebaseAnalytics.logEvent("Wave_LW_Installed", bundle);
                    FlurryAgent.logEvent("Wave_LW_Installed", params);
                } else if (packageName.contentEquals("com.privolor.jellybearcrush")) {
                    logger.logEvent("Jelly_Bear_Crush_Installed", bundle);
                    mFirebaseAnalytics.logEvent("Jelly_Bear_Crush_Installed", bundle);
                    FlurryAgent.logEvent("Jelly_Bear_Crush_Installed", params);
                }

                // Sent for every package that passed the filter, after any category event. For
                // example, data package:com.keyboard.animated logs Wave_Keyboard_Lite_Installed
                // and then this event.
                logger.logEvent("Wave_App_Installed", bundle);
                mFirebaseAnalytics.logEvent("Wave_App_Installed", bundle);
                FlurryAgent.logEvent("Wave_App_Installed", params);
            }
        }
    }
}
