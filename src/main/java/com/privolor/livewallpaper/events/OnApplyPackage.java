package com.privolor.livewallpaper.events;

/**
 * Posted on the app's bus when the user applies a wallpaper from its preview.
 */
public class OnApplyPackage {
    public final String packageName;

    public OnApplyPackage(String packageName) {
        this.packageName = packageName;
    }
}
