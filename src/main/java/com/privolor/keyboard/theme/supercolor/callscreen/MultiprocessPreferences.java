package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences shared by the app's screens, its call service and its wallpaper service. The default
 * preferences are the app's default SharedPreferences, so a plain listener on them sees the writes
 * made here.
 */
public class MultiprocessPreferences {
    /**
     * SharedPreferences keeps its change listeners weakly: the wrappers are held here.
     */
    private static final Map<PreferenceListener, SharedPreferences.OnSharedPreferenceChangeListener> LISTENERS = new HashMap<>();

    private final SharedPreferences preferences;

    private MultiprocessPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static MultiprocessPreferences getDefaultSharedPreferences(Context context) {
        return new MultiprocessPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static MultiprocessPreferences getSharedPreferences(Context context, String name) {
        return new MultiprocessPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    /**
     * listener hears of each key changed in these preferences, on the main thread, until it is
     * unregistered.
     */
    public void registerListener(PreferenceListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener wrapper = (prefs, key) -> listener.onPreferenceChanged(key);
        synchronized (LISTENERS) {
            LISTENERS.put(listener, wrapper);
        }
        preferences.registerOnSharedPreferenceChangeListener(wrapper);
    }

    public void unregisterListener(PreferenceListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener wrapper;
        synchronized (LISTENERS) {
            wrapper = LISTENERS.remove(listener);
        }
        if (wrapper != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(wrapper);
        }
    }

    public interface PreferenceListener {
        void onPreferenceChanged(String key);
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
