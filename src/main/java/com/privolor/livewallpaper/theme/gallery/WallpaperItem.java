/*
 * Pairs a wallpaper's attributes with a mutable label that the gallery shows as its price text.
 */
package com.privolor.livewallpaper.theme.gallery;

import com.privolor.livewallpaper.data.AppAttrib;

public class WallpaperItem {

    public final AppAttrib attrib;
    public String label;

    public WallpaperItem(AppAttrib attrib, String label) {
        this.attrib = attrib;
        this.label = label;
    }

}
