/*
 * Sends each app event to the Adjust SDK as an event built from a fixed token string, with one
 * token per method. Every call is wrapped in a try/catch, so an exception thrown by the SDK is
 * logged under the tag AdjustHelper and swallowed instead of reaching the caller. This lets
 * WallpaperTracker report to several backends in sequence without an Adjust failure stopping the
 * rest. The class holds no state.
 */
package com.privolor.livewallpaper.theme.analytics;

import android.util.Log;

public class AdjustTracker implements EventTracker {

    @Override
    public void logApplyExtraWallpaper(String shortname) {
        try {
            // The shortname argument is not attached to the event, so every extra wallpaper
            // reports as the same Adjust event.
            com.adjust.sdk.Adjust.trackEvent(new com.adjust.sdk.AdjustEvent("ADJUST_EVENT_TOKEN_APPLY_EXTRA_WALLPAPER"));
        } catch (Exception e) {
            Log.e("AdjustHelper", "logApplyExtraWallpaperEvent", e);
        }
    }

    @Override
    public void logBuyer() {
        try {
            com.adjust.sdk.Adjust.trackEvent(new com.adjust.sdk.AdjustEvent("ADJUST_EVENT_TOKEN_BUYER"));
        } catch (Exception e) {
            Log.e("AdjustHelper", "logBuyerEvent", e);
        }
    }

    @Override
    public void logClickWallpapers() {
        try {
            com.adjust.sdk.Adjust.trackEvent(new com.adjust.sdk.AdjustEvent("ADJUST_EVENT_TOKEN_CLICK_WALLPAPERS"));
        } catch (Exception e) {
            Log.e("AdjustHelper", "logClickWallpapersEvent", e);
        }
    }

    @Override
    public void logEnterApp() {
        try {
            com.adjust.sdk.Adjust.trackEvent(new com.adjust.sdk.AdjustEvent("ADJUST_EVENT_TOKEN_ENTER_APP"));
        } catch (Exception e) {
            Log.e("AdjustHelper", ") ", e);
        }
    }

    @Override
    public void logPurchaseLifetime() {
        try {
            com.adjust.sdk.Adjust.trackEvent(new com.adjust.sdk.AdjustEvent("ADJUST_EVENT_TOKEN_PURCHASE_LIFETIME"));
        } catch (Exception e) {
            Log.e("AdjustHelper", "logPurchaseLifetimeEvent", e);
        }
    }

    @Override
    public void logPurchaseSubMonthly() {
        try {
            com.adjust.sdk.Adjust.trackEvent(new com.adjust.sdk.AdjustEvent("ADJUST_EVENT_TOKEN_PURCHASE_SUB_MONTHLY"));
        } catch (Exception e) {
            Log.e("AdjustHelper", "logPurchaseSubMonthlyEvent", e);
        }
    }

    @Override
    public void logPurchaseSubYearly() {
        try {
            com.adjust.sdk.Adjust.trackEvent(new com.adjust.sdk.AdjustEvent("ADJUST_EVENT_TOKEN_PURCHASE_SUB_YEARLY"));
        } catch (Exception e) {
            Log.e("AdjustHelper", "logPurchaseSubYearlyEvent", e);
        }
    }

    @Override
    public void logPurchaseTrial() {
        try {
            com.adjust.sdk.Adjust.trackEvent(new com.adjust.sdk.AdjustEvent("ADJUST_EVENT_TOKEN_PURCHASE_TRIAL"));
        } catch (Exception e) {
            Log.e("AdjustHelper", "logPurchaseTrialEvent", e);
        }
    }

    @Override
    public void logApplyMainWallpaper() {
        try {
            com.adjust.sdk.Adjust.trackEvent(new com.adjust.sdk.AdjustEvent("ADJUST_EVENT_TOKEN_APPLY_MAIN_WALLPAPER"));
        } catch (Exception e) {
            Log.e("AdjustHelper", "logApplyMainWallpaperEvent", e);
        }
    }

}
