/*
 * Marker type for wallpaper listeners; adds nothing to ApplicationListener.
 */
package com.privolor.livewallpaper.libgdx;

import com.badlogic.gdx.ApplicationListener;

public interface WallpaperListener extends ApplicationListener {

}
