/*
 * Sends ad events to Countly, Flurry and Facebook App Events, each tagged with the theme color
 * that was read once at construction. The Countly and Facebook senders catch and log exceptions,
 * and Countly events are dropped while its shared instance is not initialised.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.supercolor.core.FlurryAnalyticsHelper;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.util.AppState;

import ly.count.android.sdk.Countly;

import java.util.HashMap;
import java.util.Map;

class AdAnalytics {

    private AppEventsLogger fbLogger;
    /**
     * Read once in the constructor, so a theme color changed later is not reflected in events from
     * this instance.
     */
    private String colorName;

    AdAnalytics(Context appContext) {
        fbLogger = AppEventsLogger.newLogger(appContext);
        colorName = AppSettings.getThemeColor(appContext);
    }

    /**
     * Reports only when an interstitial appears while the activity state is known and not resumed;
     * the state name goes to Facebook under "state".
     */
    void logActivityStateOnInterstitialShow() {

        try {
            AppState.ActivityState activityState = AppState.get().activityState;

            if (null == activityState) {
                return;
            }

            if (activityState.isResumed()) {
                return;
            }

            // The message logged inside the catch still carries the older name
            // "activityStateOnAdmobInterstitialShow".
            sendFacebookEvent("app_state_on_interstitial_show", "state", activityState.name());
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "activityStateOnAdmobInterstitialShow", e);
        }
    }

    void logAdmobInterstitialClick() {
        sendCountlyEvent("click_admob_interstitial", "color", colorName);
        FlurryAnalyticsHelper.logInterstitialClicked(colorName);
    }

    void logAdmobInterstitialShow() {
        sendCountlyEvent("show_admob_interstitial", "color", colorName);
        FlurryAnalyticsHelper.logInterstitialShown(colorName);
    }

    void logAdmobNativeShow() {
        sendCountlyEvent("show_admob_native", "color", colorName);
        FlurryAnalyticsHelper.logNativeAdShown(colorName);

        // Native shows reach Facebook as well, unlike the two interstitial events above.
        sendFacebookEvent("show_admob_native", "color", colorName);
    }

    private void sendFacebookEvent(String event, String key, String value) {
        try {
            Bundle params = new Bundle();
            params.putString(key, value);
            fbLogger.logEvent(event, params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEvent", e);
        }
    }

    /**
     * Only a clickCount of exactly 4 adds the fb_mobile_level_achieved event with level "4"; a
     * count of 3 or 5 logs just the regular click events.
     */
    void logAdmobNativeClick(int clickCount) {
        sendCountlyEvent("click_admob_native", "color", colorName);
        FlurryAnalyticsHelper.logNativeAdClicked(colorName);

        sendFacebookNativeClick(colorName, clickCount);

        if (4 == clickCount) {
            sendFacebookEvent("fb_mobile_level_achieved", "fb_level", String.valueOf(4));
        }
    }

    /**
     * The duration is logged as given, so its unit is whatever the caller measured.
     */
    public void sendElapsedTimeSinceAdClick(String placement, long elapsedTime, int clicksTotal) {
        try {
            Bundle params = new Bundle();
            params.putString("name", placement);
            params.putLong("duration", elapsedTime);
            params.putInt("clicks_total", clicksTotal);
            fbLogger.logEvent("ad_time_spent", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendElapsedTimeSinceAdClick", e);
        }
    }

    /**
     * An empty or missing color is logged as "nocolor", so the Facebook event always has a color
     * value.
     */
    private void sendFacebookNativeClick(String color, int clickCount) {
        try {
            if (StringUtils.isEmpty(color)) {
                color = "nocolor";
            }

            Bundle params = new Bundle();
            params.putString("color", color);
            params.putInt("count", clickCount);
            fbLogger.logEvent("click_admob_native", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEvent", e);
        }
    }

    /**
     * Each call records one occurrence (count 1) with a single key/value segment.
     */
    private void sendCountlyEvent(String name, String key, String value) {
        try {
            if (!Countly.sharedInstance().isInitialized()) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put(key, value);
            Countly.sharedInstance().recordEvent(name, params, 1);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendCountlyEvent", e);
        }
    }
}
