package com.privolor.livewallpaper.data;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;

import okio.BufferedSource;
import okio.Okio;

/**
 * One installed wallpaper: the folder downloadedThemes/<packageName>/ with its descriptor
 * wallpaper.json and the files the descriptor names. The descriptor:
 * <pre>
 * { "title": "...", "type": "video" | "parallax" | "parallax3d" | "unity",
 *   "default_vfx": { "background": "bokeh_bg", "touch": "hearts_touch" },    // optional
 *   "fade_enabled": true,                                                    // video only
 *   "config": { ... } }                                                      // parallax types, see ParallaxScene
 * </pre>
 * A video wallpaper plays movie.mp4 from the folder. The whole descriptor is the renderer's
 * settings.
 */
public class LiveWallpaper {
    static final String DESCRIPTOR = "wallpaper.json";

    private final String packageName;
    private final String path;
    private final JSONObject settings;

    private LiveWallpaper(String packageName, String path, JSONObject settings) {
        this.packageName = packageName;
        this.path = path;
        this.settings = settings;
    }

    static File descriptorOf(File folder) {
        return new File(folder, DESCRIPTOR);
    }

    /**
     * The wallpaper in folder, named after it; null when the folder has no readable descriptor.
     */
    public static LiveWallpaper fromFolder(File folder) {
        try (BufferedSource source = Okio.buffer(Okio.source(descriptorOf(folder)))) {
            return new LiveWallpaper(folder.getName(), folder.getAbsolutePath(), new JSONObject(source.readUtf8()));
        } catch (Exception e) {
            Log.w("LiveWallpaper", "no wallpaper in " + folder + ": " + e);
            return null;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return settings.optString("title", packageName);
    }

    public String getType() {
        return settings.optString("type");
    }

    /**
     * The wallpaper's folder, absolute.
     */
    public String getPath() {
        return path;
    }

    public JSONObject getSettings() {
        return settings;
    }

    public LiveWallpaperDefaultVfx getDefaultVfx() {
        return LiveWallpaperDefaultVfx.fromJson(settings.optJSONObject("default_vfx"));
    }

    public boolean isTypeVideo() {
        return "video".equals(getType());
    }

    public boolean isTypeParallax() {
        return "parallax".equals(getType()) || isTypeLibGdx3D();
    }

    public boolean isTypeLibGdx3D() {
        return "parallax3d".equals(getType());
    }

    public boolean isTypeUnity() {
        return "unity".equals(getType());
    }
}
