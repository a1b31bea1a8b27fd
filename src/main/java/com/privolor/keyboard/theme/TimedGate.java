package com.privolor.keyboard.theme;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A gate that opens once a period has passed since it was last restarted. The restart time is kept in the
 * default preferences under the gate's key, so the gate outlives the process; a gate never restarted is due.
 */
public class TimedGate {
    private final Context context;
    private final String key;
    private final long periodMs;

    public TimedGate(Context context, String key, long periodMs) {
        this.context = context.getApplicationContext();
        this.key = key;
        this.periodMs = periodMs;
    }

    public boolean isDue() {
        long restartedAt = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0L);
        return System.currentTimeMillis() - restartedAt >= periodMs;
    }

    public void restart() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }
}
