package com.privolor.keyboard.theme;

import android.app.Activity;

/**
 * Counts the app's started screens: the app is in front while one is started.
 */
public class SessionTracker {
    private static int startedScreens;

    public static void onStart(Activity activity) {
        startedScreens++;
    }

    public static void onStop(Activity activity) {
        startedScreens = Math.max(0, startedScreens - 1);
    }

    public static boolean isInForeground() {
        return startedScreens > 0;
    }
}
