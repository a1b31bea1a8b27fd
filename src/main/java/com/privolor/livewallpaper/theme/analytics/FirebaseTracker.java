/*
 * Reports each app event to Firebase Analytics under a fixed event name, passing a parameter
 * bundle only for the extra-wallpaper event and null otherwise. The FirebaseAnalytics instance is
 * fetched once in the constructor and reused by every method. Unlike AdjustTracker, it catches
 * nothing, so an exception here reaches the caller.
 */
package com.privolor.livewallpaper.theme.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker implements EventTracker {

    private FirebaseAnalytics analytics;

    public FirebaseTracker(Context context) {
        // Using the application context keeps the analytics instance from holding on to an
        // activity passed in as context.
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    @Override
    public void logApplyExtraWallpaper(String shortname) {
        Bundle bundle = new Bundle();
        // The shortname goes in as the "shortname" parameter, so one event name covers all extra
        // wallpapers and reports can split them by this value.
        bundle.putString("shortname", shortname);
        analytics.logEvent("apply_default_wallpaper", bundle);
    }

    @Override
    public void logBuyer() {
        analytics.logEvent("buyer", null);
    }

    @Override
    public void logClickWallpapers() {
        analytics.logEvent("click_wallpapers_button", null);
    }

    @Override
    public void logEnterApp() {
        analytics.logEvent("enter_app", null);
    }

    @Override
    public void logPurchaseLifetime() {
        analytics.logEvent("buy_lifetime", null);
    }

    @Override
    public void logPurchaseSubMonthly() {
        analytics.logEvent("sub_monthly", null);
    }

    @Override
    public void logPurchaseSubYearly() {
        analytics.logEvent("sub_annual", null);
    }

    @Override
    public void logPurchaseTrial() {
        analytics.logEvent("free_trial", null);
    }

    @Override
    public void logApplyMainWallpaper() {
        analytics.logEvent("apply_main_wallpaper", null);
    }

}
