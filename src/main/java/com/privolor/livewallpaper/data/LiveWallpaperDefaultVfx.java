/*
 * Names a wallpaper's default background and touch effects, read from the descriptor's default_vfx
 * object. An empty string means that effect is absent, and the has methods test exactly that.
 */
package com.privolor.livewallpaper.data;

import org.json.JSONObject;

/**
 * The effects a wallpaper comes with, by Effect name; "" for none.
 */
public class LiveWallpaperDefaultVfx {
    /**
     * Used when default_vfx is missing, so callers never get null.
     */
    public static final LiveWallpaperDefaultVfx EMPTY = new LiveWallpaperDefaultVfx("", "");

    public final String background;
    public final String touch;

    public LiveWallpaperDefaultVfx(String background, String touch) {
        this.background = background;
        this.touch = touch;
    }

    static LiveWallpaperDefaultVfx fromJson(JSONObject json) {
        // optString returns "" for a missing key, so a default_vfx that has only "background" has
        // no touch effect.
        return json == null ? EMPTY : new LiveWallpaperDefaultVfx(json.optString("background"), json.optString("touch"));
    }

    public boolean hasBgEffect() {
        return !background.isEmpty();
    }

    public boolean hasTouchEffect() {
        return !touch.isEmpty();
    }
}
