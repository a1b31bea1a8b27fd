package com.privolor.keyboard.theme.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Every call is a no-op unless Fabric is initialized. Failures in the reporting call are caught, so
 * logging never throws into the caller.
 */
public class FabricLogger {

    public static void logWithPriority(int priority, String tag, String msg) {
        if (!Fabric.isInitialized()) return;
        try {
            Crashlytics.log(priority, tag, msg);
        }catch (Exception e) {
            Log.e("FabricHelper", "log", e);
        }
    }
    public static void logMessage(String tag, String msg) {
        if (!Fabric.isInitialized()) return;
        logWithPriority(Log.DEBUG, tag, msg);
    }

    public static void logException(Throwable e){
        if (!Fabric.isInitialized()) return;
        // non-fatal error log
        try {
            // The local log is written first, so it still appears if the reporting call below
            // throws.
            Log.e("FabricHelper", "exception", e);
            Crashlytics.logException(e);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
