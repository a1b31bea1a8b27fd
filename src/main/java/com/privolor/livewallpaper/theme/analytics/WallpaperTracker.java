/*
 * Fans each analytics event out to three loggers in a fixed order: AdjustTracker, then
 * FirebaseTracker, then the keyboard package's event logger. All three are created in the
 * constructor from the same Context and kept for the tracker's lifetime. AdjustTracker swallows
 * its own exceptions, but the other two calls are not guarded here. A failure in the Firebase call
 * therefore skips the keyboard logger for that event and propagates to the caller.
 */
package com.privolor.livewallpaper.theme.analytics;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.core.FacebookEventLogger;

public class WallpaperTracker implements EventTracker {

    private AdjustTracker adjustTracker;
    private FirebaseTracker firebaseTracker;
    /**
     * This is not an EventTracker, but it is called with the same method names, so it must keep
     * offering each of them for this class to compile.
     */
    private FacebookEventLogger keyboardTracker;

    public WallpaperTracker(Context context) {
        adjustTracker = new AdjustTracker();
        firebaseTracker = new FirebaseTracker(context);
        keyboardTracker = new FacebookEventLogger(context);
    }

    @Override
    public void logApplyExtraWallpaper(String shortname) {
        // The shortname is passed to all three loggers; AdjustTracker drops it, while
        // FirebaseTracker sends it as an event parameter.
        adjustTracker.logApplyExtraWallpaper(shortname);
        firebaseTracker.logApplyExtraWallpaper(shortname);
        // The keyboard logger reports an extra wallpaper as an apply_default_wallpaper event.
        keyboardTracker.logApplyExtraWallpaper(shortname);
    }

    @Override
    public void logBuyer() {
        adjustTracker.logBuyer();
        firebaseTracker.logBuyer();
        keyboardTracker.logBuyer();
    }

    @Override
    public void logClickWallpapers() {
        adjustTracker.logClickWallpapers();
        firebaseTracker.logClickWallpapers();
        keyboardTracker.logClickWallpapers();
    }

    @Override
    public void logEnterApp() {
        adjustTracker.logEnterApp();
        firebaseTracker.logEnterApp();
        keyboardTracker.logEnterApp();
    }

    @Override
    public void logPurchaseLifetime() {
        adjustTracker.logPurchaseLifetime();
        firebaseTracker.logPurchaseLifetime();
        keyboardTracker.logPurchaseLifetime();
    }

    @Override
    public void logPurchaseSubMonthly() {
        adjustTracker.logPurchaseSubMonthly();
        firebaseTracker.logPurchaseSubMonthly();
        keyboardTracker.logPurchaseSubMonthly();
    }

    @Override
    public void logPurchaseSubYearly() {
        // The keyboard logger reports yearly subscriptions as sub_annual.
        adjustTracker.logPurchaseSubYearly();
        firebaseTracker.logPurchaseSubYearly();
        keyboardTracker.logPurchaseSubYearly();
    }

    @Override
    public void logPurchaseTrial() {
        adjustTracker.logPurchaseTrial();
        firebaseTracker.logPurchaseTrial();
        keyboardTracker.logPurchaseTrial();
    }

    @Override
    public void logApplyMainWallpaper() {
        adjustTracker.logApplyMainWallpaper();
        firebaseTracker.logApplyMainWallpaper();
        keyboardTracker.logApplyMainWallpaper();
    }

}
