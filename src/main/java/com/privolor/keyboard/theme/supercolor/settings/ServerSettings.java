package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;

import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.StringUtils;

/**
 * Where the content (images, wallpaper packages) is served from: the CDN the server config names,
 * or the API server until a config has named one.
 */
public class ServerSettings {
    private static final String KEY_CDN = "cdn";

    public static void setCdn(Context context, String cdn) {
        WaveSettings.prefs(context).edit().putString(KEY_CDN, cdn).apply();
    }

    public static String getBaseUrl(Context context) {
        String cdn = WaveSettings.prefs(context).getString(KEY_CDN, null);
        return StringUtils.isEmpty(cdn) ? AppConstants.apiBaseUrl : cdn;
    }
}
