package com.privolor.keyboard.data;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.List;

/**
 * The config server's answer. The last one that had content is kept on the device, so the app can
 * use it offline.
 */
public class ConfigResponse {
    private static final String KEY_CACHED_CONFIG = "cached_config";

    public String cdn;
    public String premium_app_name;
    public AppAttrib pairedLW;
    public List<AppAttrib> more_lw;
    /**
     * The call-screen animation paired with this app.
     */
    public AppAttrib pairedCSA;
    /**
     * The server's notifications to show in the app.
     */
    public List<WaveNotification> notifications;

    /**
     * The cached config, or an empty one when none is cached.
     */
    public static ConfigResponse load(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CACHED_CONFIG, null);
        try {
            ConfigResponse config = json == null ? null : new Gson().fromJson(json, ConfigResponse.class);
            return config == null ? new ConfigResponse() : config;
        } catch (JsonParseException e) {
            return new ConfigResponse();
        }
    }

    void save(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_CACHED_CONFIG, new Gson().toJson(this))
                .apply();
    }

    public boolean isEmpty() {
        return StringUtils.isEmpty(cdn) && StringUtils.isEmpty(premium_app_name) && pairedLW == null
                && (more_lw == null || more_lw.isEmpty());
    }

    public boolean hasPairedLW() {
        return pairedLW != null && StringUtils.isNotEmpty(pairedLW.shortname);
    }

    public boolean hasPairedCSA() {
        return pairedCSA != null && StringUtils.isNotEmpty(pairedCSA.shortname);
    }

    public boolean hasMoreLivewallpapers() {
        return more_lw != null && !more_lw.isEmpty();
    }

    /**
     * The app offers a live wallpaper: a paired one or more.
     */
    public boolean hasLiveWallpaper() {
        return hasPairedLW() || hasMoreLivewallpapers();
    }

    public boolean hasPremiumApp() {
        return StringUtils.isNotEmpty(premium_app_name);
    }
}
