/*
 * Sends app analytics events to the Facebook SDK through one AppEventsLogger created for the given
 * context. Each public method names a fixed event and, where the event has parameters, packs them
 * into a Bundle. It then hands off to sendEvent (with parameters) or logSimpleEvent (name only).
 * Both catch any exception from the SDK and only log it, so a failed event never reaches the
 * caller.
 */
package com.privolor.keyboard.theme.supercolor.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.theme.analytics.EventTracker;

public class FacebookEventLogger implements EventTracker {

    /**
     * Created once in the constructor and shared by every logging call.
     */
    private AppEventsLogger logger;

    public FacebookEventLogger(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Reported under the apply_default_wallpaper event name, with the given value as the shortname
     * parameter.
     */
    public void logApplyExtraWallpaper(String shortname) {
        Bundle bundle = new Bundle();
        bundle.putString("shortname", shortname);
        sendEvent("apply_default_wallpaper", bundle);
    }

    public void logBuyer() {
        logSimpleEvent("buyer");
    }

    public void logClickWallpapers() {
        logSimpleEvent("click_wallpapers_button");
    }

    public void logEnterApp() {
        logSimpleEvent("enter_app");
    }

    public void logPurchaseLifetime() {
        logSimpleEvent("buy_lifetime");
    }

    public void logPurchaseSubMonthly() {
        logSimpleEvent("sub_monthly");
    }

    public void logPurchaseSubYearly() {
        logSimpleEvent("sub_annual");
    }

    public void logPurchaseTrial() {
        logSimpleEvent("free_trial");
    }

    /**
     * Caller_Screen_Animation and Daily_Reward_Notification are each sent by two methods that
     * differ only in the action parameter, so the action value is what tells the cases apart.
     */
    public void logCallerScreenShow() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "show");
        sendEvent("Caller_Screen_Animation", bundle);
    }

    public void logCallerScreenComeBackTomorrow() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Show_Come_Back_Tomorrow");
        sendEvent("Caller_Screen_Animation", bundle);
    }

    public void logDailyRewardDialogShown() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Show_Daily_Reward_Dialog");
        sendEvent("Daily_Reward_Multiple_Chests", bundle);
    }

    public void logDailyRewardNotificationClick() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "click");
        sendEvent("Daily_Reward_Notification", bundle);
    }

    public void logDailyRewardNotificationShow() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "show");
        sendEvent("Daily_Reward_Notification", bundle);
    }

    private void logSimpleEvent(String eventName) {
        try {
            logger.logEvent(eventName);
        } catch (Exception e) {
            Log.e("FacebookEventsHelper", "sendEvent", e);
        }
    }

    /**
     * Sends Vfx_Click_Apply only when at least one argument is non-empty, and puts only the
     * non-empty values in the bundle. For example, bg="stars" with an empty touch effect sends
     * only the bg parameter.
     */
    public void logVfxClickApply(String bg, String touchEffect) {
        boolean hasBg = StringUtils.isNotEmpty(bg);
        boolean hasTouch = StringUtils.isNotEmpty(touchEffect);
        if (hasBg || hasTouch) {
            Bundle bundle = new Bundle();
            if (hasBg) {
                bundle.putString("bg", bg);
            }
            if (hasTouch) {
                bundle.putString("touch", touchEffect);
            }
            sendEvent("Vfx_Click_Apply", bundle);
        }
    }

    public void logScreenEffectsShown(String effectName) {
        Bundle bundle = new Bundle();
        bundle.putString("shortname", effectName);
        bundle.putString("Screen", "screen_effects");
        sendEvent("Show_Screen", bundle);
    }

    public void logVfxUnlocked(String effectName) {
        Bundle bundle = new Bundle();
        bundle.putString("vfx_name", effectName);
        sendEvent("Vfx_Unlocked", bundle);
    }

    public void logApplyMainWallpaper() {
        logSimpleEvent("apply_main_wallpaper");
    }

    /**
     * The count goes through logEvent's numeric overload as the event's value, not as a bundle
     * parameter. Failures are logged the same way as in sendEvent.
     */
    public void logDailyRewardChestsPrizeCount(int count) {
        try {
            String eventName = "Daily_Reward_Chests_Prize_Count";
            logger.logEvent(eventName, count);
        } catch (Exception e) {
            Log.e("FacebookEventsHelper", "sendEvent", e);
        }
    }

    /**
     * The caller picks the event name; the variant is the only parameter.
     */
    public void logEventWithVariant(String eventName, String variant) {
        Bundle bundle = new Bundle();
        bundle.putString("variant", variant);
        sendEvent(eventName, bundle);
    }

    public void logVfxClickLocked(String effectName) {
        Bundle bundle = new Bundle();
        bundle.putString("vfx_name", effectName);
        sendEvent("Vfx_Click_Locked", bundle);
    }

    /**
     * Shared path for every bundled event; it logs under the same tag as logSimpleEvent.
     */
    private void sendEvent(String eventName, Bundle bundle) {
        try {
            logger.logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e("FacebookEventsHelper", "sendEvent", e);
        }
    }
}
