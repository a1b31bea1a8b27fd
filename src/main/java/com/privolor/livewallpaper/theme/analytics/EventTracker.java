/*
 * Declares the analytics events the app reports; AdjustTracker, FirebaseTracker and
 * WallpaperTracker implement it, and the last forwards to the others.
 */
package com.privolor.livewallpaper.theme.analytics;

public interface EventTracker {

    void logApplyExtraWallpaper(String shortname);

    void logBuyer();

    void logClickWallpapers();

    void logEnterApp();

    void logPurchaseLifetime();

    void logPurchaseSubMonthly();

    void logPurchaseSubYearly();

    void logPurchaseTrial();

    void logApplyMainWallpaper();

}
