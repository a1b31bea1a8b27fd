package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.utils.ConsentHelper;

/**
 * Analytics are collected only once the user has accepted the privacy policy.
 */
public class StatsHelper {

    public static void init(Context context) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(isAnalyticsEnabled(context));
    }

    public static boolean isAnalyticsEnabled(Context context) {
        return ConsentHelper.isPolicyAccepted(context);
    }
}
