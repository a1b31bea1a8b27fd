/*
 * Sends one Firebase Analytics event for each call, carrying its single string under the parameter
 * key "value".
 */
package lib.vfx.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {

    /**
     * Logs the event with its value under "value".
     */
    public static void log(Context context, String name, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
