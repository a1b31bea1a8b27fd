/*
 * Holds app-wide constants: the API base address, package names of related apps, store links built
 * from those names, and an array of package names.
 */
package com.privolor.keyboard.theme.utils;

public class AppConstants {

    /**
     * The trailing slash must stay, because endpoint names are appended directly, as in apiBaseUrl
     * + "res/".
     */
    public static String apiBaseUrl = "https://api.themeapp.example/";

    public static String keyboardPackage = "com.privolor.keyboard";
    public static String animatedKeyboardPackage = "com.keyboard.animated";
    public static String livewallpaperPackage = "com.privolor.livewallpaper";

    public static String marketUrlPrefix = "market://details?id=";
    /**
     * Built once when the class initializes, so later assignments to keyboardPackage,
     * livewallpaperPackage or marketUrlPrefix do not change this value or livewallpaperMarketUrl.
     */
    public static String keyboardMarketUrl = marketUrlPrefix + keyboardPackage;
    public static String livewallpaperMarketUrl = marketUrlPrefix + livewallpaperPackage;

    /**
     * Assigned exactly once, in the static initializer that follows, as a final static field
     * requires.
     */
    public static final String[] appPackages;

    static {
        appPackages = new String[]{
                "com.privolor.keyboard.theme.hellfireanimatedkeyboard",
                "com.privolor.keyboard.theme.trueloveanimatedkeyboard",
                "com.privolor.keyboard.theme.clownfishanimatedkeyboard",
                "com.privolor.keyboard.theme.supercolor",
                "com.privolor.keyboard.theme.supercolorkey",
                "com.privolor.keyboard.theme.rainynightanimatedkeyboard",
                "com.privolor.keyboard.theme.luxurywatchanimatedkeyboard",
                "com.privolor.keyboard.theme.steampunkanimatedkeyboard",
                "com.privolor.diamond.live.wallpaper",
                "test.for.jordan"
        };
    }

}
