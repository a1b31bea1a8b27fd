/*
 * Keeps a persistent counter in a private SharedPreferences file chosen by name, so counters
 * created with different names are independent.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CooldownCounter {
    private final SharedPreferences preferences;

    public CooldownCounter(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getCooldownCount() {
        // Despite its name, this key holds a plain count, which is 0 before the first increment.
        return preferences.getInt("time_cooldown_expired_ms", 0 /*default value*/);
    }

    public int incrementCooldown() {
        // Reads, adds one and writes back, so the first call returns 1.
        int count = getCooldownCount() + 1;
        preferences.edit().putInt("time_cooldown_expired_ms", count).apply();
        return count;
    }
}
