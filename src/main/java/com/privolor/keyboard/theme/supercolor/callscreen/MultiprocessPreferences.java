package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preferences shared by the app's screens, its call service and its wallpaper service. The default
 * preferences are the app's default SharedPreferences, so a plain listener on them sees the writes
 * made here.
 */
public class MultiprocessPreferences {
    private final SharedPreferences preferences;

    private MultiprocessPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static MultiprocessPreferences getDefaultSharedPreferences(Context context) {
        return new MultiprocessPreferences(PreferenceManager.getDefaultSharedPreferences(context));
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
