/*
 * Acts as the libGDX application and wallpaper listener but leaves all drawing to a
 * BaseAppListener chosen from the selected-wallpaper setting. A preference change only raises a
 * volatile flag. The actual swap happens inside render(), so the old renderer is disposed and the
 * new one created on the same thread that draws. Size and preview state are cached in fields, so a
 * renderer built later gets create(), then resize(), then previewStateChange() before its first
 * frame. Pause, resume, offset and touch calls are passed through only while a renderer exists.
 */
package com.privolor.livewallpaper.libgdx.listener;

import android.content.Context;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.livewallpaper.libgdx.BaseAppListener;

/**
 * One object receives the libGDX application lifecycle, Android wallpaper callbacks and preference
 * changes; create() does nothing, so work starts only from later callbacks. The renderer for the
 * wallpaper selected in the settings is built at the first frame, and again at the frame after the
 * selection changes; without an installed wallpaper the screen stays black.
 */
public class GdxWallpaperListener implements ApplicationListener, AndroidWallpaperListener, MultiprocessPreferences.PreferenceListener {
    private final Context context;
    private volatile BaseAppListener renderer;
    /**
     * Starts true so the first render() builds a renderer; onPreferenceChanged may set it from
     * another thread, hence volatile.
     */
    private volatile boolean rebuild = true;
    /**
     * Last size from resize(), replayed into each newly built renderer; both are zero until
     * resize() has been called.
     */
    private int width;
    private int height;
    private boolean isPreview;

    public GdxWallpaperListener(Context context) {
        this.context = context;
        MultiprocessPreferences.getDefaultSharedPreferences(context).registerListener(this);
    }

    @Override
    public void create() {

    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (renderer != null) {
            renderer.resize(width, height);
        }
    }

    @Override
    public void render() {
        if (rebuild) {
            // Cleared before building, so a selection change that arrives during buildRenderer()
            // sets it again and causes another rebuild on the next frame.
            rebuild = false;
            buildRenderer();
        }
        if (renderer == null) {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            return;
        }
        renderer.render();
    }

    private void buildRenderer() {
        if (renderer != null) {
            renderer.dispose();
        }
        BaseAppListener next = BaseAppListener.forWallpaper(context, WaveSettings.getSelectedWallpaper(context));
        if (next != null) {
            next.create();
            next.resize(width, height);
            next.previewStateChange(isPreview);
        }
        renderer = next;
    }

    @Override
    public void pause() {
        if (renderer != null) {
            renderer.pause();
        }
    }

    @Override
    public void resume() {
        if (renderer != null) {
            renderer.resume();
        }
    }

    @Override
    public void dispose() {
        MultiprocessPreferences.getDefaultSharedPreferences(context).unregisterListener(this);
        if (renderer != null) {
            renderer.dispose();
            renderer = null;
        }
    }

    /**
     * The wallpaper's touches, from the service's engine.
     */
    public void handleTouchEvent(MotionEvent event) {
        // Reads the volatile field once, so a rebuild on the render thread cannot null it between
        // the check and the call.
        BaseAppListener current = renderer;
        if (current != null) {
            current.onTouch(event);
        }
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        this.isPreview = isPreview;
        if (renderer != null) {
            renderer.previewStateChange(isPreview);
        }
    }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        if (renderer != null) {
            renderer.offsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            renderer.setOffset(xOffset, yOffset);
        }
    }

    @Override
    public void iconDropped(int x, int y) {
    }

    @Override
    public void onPreferenceChanged(String key) {
        if (WaveSettings.KEY_SELECTED_WALLPAPER.equals(key)) {
            // Any other key is ignored, and the rebuild itself waits for the next render() call.
            rebuild = true;
        }
    }
}
