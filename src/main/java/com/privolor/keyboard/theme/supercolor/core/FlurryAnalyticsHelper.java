/*
 * Static wrappers around FlurryAgent. initialize or initializeWithListener starts the SDK with the
 * API key from resources, and the log methods send ad events. Each ad method sends one event with
 * a single color parameter, replacing an empty color name with "nocolor". Every event goes through
 * sendEvent, which checks for an active session and catches and reports any failure.
 */
package com.privolor.keyboard.theme.supercolor.core;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.utils.FabricLogger;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Events are dropped with no error when no Flurry session is active.
 */
public class FlurryAnalyticsHelper {

    // ---------- Flurry HELPER ----------

    public static void initialize(Context context) {
        // Same setup, with no listener.
        initializeWithListener(context, null);
    }

    private static void sendEvent(String eventName, Map<String, String> event) {
        try {
            if (!FlurryAgent.isSessionActive()) {
                return;
            }
            //// Log simple events
            if (event == null) {
                // A null map sends the event with no parameters.
                FlurryAgent.logEvent(eventName);
            }
            else {
                FlurryAgent.logEvent(eventName, event);
            }
        } catch (Exception e) {
            // Failures are logged and also passed to FabricLogger; they are never thrown to the
            // caller.
            Log.e("FlurryHelper", "sendEvent", e);
            FabricLogger.logException(e);
        }
    }

    public static void logInterstitialClicked(String colorName) {
        // Empty colour names are sent as "nocolor" so the "color" parameter always has a value.
        if (StringUtils.isEmpty(colorName)) {
            colorName = "nocolor";
        }
        Map<String, String> event = new HashMap<>();
        event.put("color", colorName);
        sendEvent("click_admob_interstitial", event);
    }

    public static void logInterstitialShown(String colorName) {
        if (StringUtils.isEmpty(colorName)) {
            colorName = "nocolor";
        }
        Map<String, String> event = new HashMap<>();
        event.put("color", colorName);
        sendEvent("show_admob_interstitial", event);
    }

    public static void logNativeAdClicked(String colorName) {
        if (StringUtils.isEmpty(colorName)) {
            colorName = "nocolor";
        }
        Map<String, String> event = new HashMap<>();
        event.put("color", colorName);
        sendEvent("click_admob_native", event);
    }

    /**
     * Native ad shows use show_admob_native; native clicks, interstitial shows and interstitial
     * clicks each have their own event name.
     */
    public static void logNativeAdShown(String colorName) {
        if (StringUtils.isEmpty(colorName)) {
            colorName = "nocolor";
        }
        Map<String, String> event = new HashMap<>();
        event.put("color", colorName);
        sendEvent("show_admob_native", event);
    }

    /**
     * Returns without setting anything up when the flurry_api_key resource is empty. Any later
     * sendEvent then depends on FlurryAgent.isSessionActive() alone.
     */
    public static void initializeWithListener(Context context, FlurryAgentListener listener) {
        String key = context.getString(R.string.flurry_api_key);
        if (StringUtils.isEmpty(key)) {
            return;
        }
        try {
            FlurryAgent.Builder builder = new FlurryAgent.Builder();

            builder.withLogEnabled(true);
            // Flurry is told not to capture uncaught exceptions.
            builder.withCaptureUncaughtExceptions(false);
            // A session carries on if the app comes back within 10 seconds (10000 ms) of leaving
            // it.
            builder.withContinueSessionMillis(10000L);
            builder.withLogLevel(2);

            if (listener != null) {
                builder.withListener(listener);
            }

            // Any exception thrown by build or the builder calls is logged, not rethrown.
            builder.build(context, key);

        } catch (Exception e) {
            Log.e("FlurryHelper", "setupFlurryAnalytics", e);
        }
    }
}
