/*
 * Lazily creates one shared factory that keeps the Application passed on the first call. Each
 * build call returns a new interstitial for the customization ad unit, with consent read at that
 * moment and autoReload on.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Application;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.utils.ConsentHelper;

/**
 * Builds the customization screen's interstitial.
 */
public class InterstitialAdFactory {
    private static InterstitialAdFactory instance;

    private final Application application;

    private InterstitialAdFactory(Application application) {
        this.application = application;
    }

    /**
     * synchronized makes concurrent first calls create a single instance; the Application passed
     * on later calls is ignored.
     */
    public static synchronized InterstitialAdFactory getInstance(Application application) {
        if (instance == null) {
            instance = new InterstitialAdFactory(application);
        }
        return instance;
    }

    public InterstitialAd build() {
        return new InterstitialAd(application, application.getString(R.string.admob_interstitial_customization),
                "admob_interstitial_customization", ConsentHelper.isConsentGiven(application), true);
    }
}
