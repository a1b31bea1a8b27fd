package com.privolor.keyboard.theme.utils;

import android.util.Log;

import com.crashlytics.android.a;

import io.fabric.sdk.android.c_2;

/**
 * Every call is a no-op unless the c_2 check passes. Failures in the reporting call are caught, so
 * logging never throws into the caller.
 */
public class FabricLogger {

    public static void logWithPriority(int priority, String tag, String msg) {
        if (!c_2.i()) return;
        try {
            a.a(priority, tag, msg);
        }catch (Exception e) {
            Log.e("FabricHelper", "log", e);
        }
    }
    public static void logMessage(String tag, String msg) {
        if (!c_2.i()) return;
        logWithPriority(Log.DEBUG, tag, msg);
    }

    public static void logException(Throwable e){
        if (!c_2.i()) return;
        // non-fatal error log
        try {
            // The local log is written first, so it still appears if the reporting call below
            // throws.
            Log.e("FabricHelper", "exception", e);
            a.a(e);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
