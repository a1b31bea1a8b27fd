/*
 * Runs the system live wallpaper through libGDX. onCreateApplication turns touch events on and the
 * accelerometer and compass off, then starts libGDX with a GdxWallpaperListener. Each engine from
 * onCreateEngine forwards touches to that listener.
 */
package com.privolor.livewallpaper.libgdx;

import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.privolor.livewallpaper.libgdx.listener.GdxWallpaperListener;

/**
 * The live wallpaper that the system chooser sets: libGDX draws, through GdxWallpaperListener, the
 * wallpaper selected in the settings, and the listener gets the wallpaper's touches.
 */
public class GdxWallpaperService extends AndroidLiveWallpaperService {
    private GdxWallpaperListener listener;

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.getTouchEventsForLiveWallpaper = true;
        config.useAccelerometer = false;
        config.useCompass = false;
        listener = new GdxWallpaperListener(this);
        initialize(listener, config);
    }

    @Override
    public Engine onCreateEngine() {
        return new TouchEngine();
    }

    private class TouchEngine extends AndroidWallpaperEngine {
        @Override
        public void onTouchEvent(MotionEvent event) {
            // libGDX's own input handling sees the event first. The listener is null until
            // onCreateApplication has run.
            super.onTouchEvent(event);
            if (listener != null) {
                listener.handleTouchEvent(event);
            }
        }
    }
}
