/*
 * Holds one wallpaper's attributes in public fields. It does no parsing or checks of its own, so
 * every value is whatever the code that reads the config puts there.
 */
package com.privolor.livewallpaper.data;

/**
 * One live wallpaper as the config server describes it.
 */
public class AppAttrib {
    public String id;
    public String type;
    public String shortname;
    public String title;
    public String video_url;
    public int rating;
    public int popularity;
    public int price;
    public String preview_por;
    public String preview_video;
    public String paired_keyboard;
    public String paired_keyboard_video;
    public String paired_keyboard_preview;
    public String paired_keyboard_preview_video;
    public boolean shared_ct;
}
