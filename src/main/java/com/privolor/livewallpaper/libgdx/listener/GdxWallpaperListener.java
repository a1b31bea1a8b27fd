package com.privolor.livewallpaper.libgdx.listener;

import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

/**
 * One object receives the libGDX application lifecycle, Android wallpaper callbacks and preference
 * changes; create() does nothing, so work starts only from later callbacks.
 */
public class GdxWallpaperListener implements ApplicationListener, AndroidWallpaperListener, MultiprocessPreferences.PreferenceListener {
    @Override
    public void create() {

    }

    @Override
    public void resize(int width, int height) {
        throw null;
    }

    @Override
    public void render() {
        throw null;
    }

    @Override
    public void pause() {
        throw null;
    }

    @Override
    public void resume() {
        throw null;
    }

    @Override
    public void dispose() {
        throw null;
    }

    public void handleTouchEvent(MotionEvent event) {
        throw null;
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        throw null;
    }

}
