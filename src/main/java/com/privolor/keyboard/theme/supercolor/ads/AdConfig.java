package com.privolor.keyboard.theme.supercolor.ads;

/**
 * The app-wide ad setting the screens read without a context: whether the user has removed the ads. The home
 * screen's view model copies it from the settings when it starts.
 */
public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    public volatile boolean adsRemoved;

    public static AdConfig getInstance() {
        return INSTANCE;
    }
}
