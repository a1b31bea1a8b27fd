package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;

/**
 * The settings the home screens read, in the same store and under the same keys as WaveSettings.
 */
public class AppSettings extends WaveSettings {

    /**
     * The first launch starts the discount offer.
     */
    public static void onAppLaunch(Context context) {
        if (getOfferStartTime(context) == 0L) {
            setOfferStartTime(context, System.currentTimeMillis());
        }
    }
}
