package com.privolor.keyboard.data;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.theme.supercolor.core.RetrofitFactory;
import com.privolor.keyboard.theme.utils.AppConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Asks the config server for the app's config. An answer with content replaces the cached config;
 * a failed or empty answer leaves it. The callback gets the config that is available then, on the
 * main thread.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public interface Callback {
        void onAvailable(ConfigResponse response);
    }

    public static ConfigManager get() {
        return INSTANCE;
    }

    public void onAvailableRequest(Context context, Callback callback) {
        Context appContext = context.getApplicationContext();
        RetrofitFactory.createServiceWithCache(appContext, RetrofitFactory.ConfigService.class, AppConstants.apiBaseUrl)
                .fetchConfig(appContext.getPackageName())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!response.isEmpty()) {
                        response.save(appContext);
                    }
                    deliverCached(appContext, callback);
                }, error -> {
                    Log.w("ConfigManager", "fetch config", error);
                    deliverCached(appContext, callback);
                });
    }

    private static void deliverCached(Context context, Callback callback) {
        ConfigResponse config = ConfigResponse.load(context);
        if (!config.isEmpty()) {
            callback.onAvailable(config);
        }
    }
}
