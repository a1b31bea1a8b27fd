/*
 * Loads this app's remote config through a cached Retrofit service and turns it into the gallery's
 * wallpaper list. The list puts a built-in default wallpaper first, followed by up to four entries
 * from the config's more_lw list. The first successful config response is kept in a field and
 * returned directly by later fetchConfig calls. Requests run on the io scheduler, and the
 * constructor also reads five shortnames from string resources.
 */
package com.privolor.livewallpaper.theme.repository;

import android.content.Context;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.core.RetrofitFactory;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WallpaperRepositoryImpl implements WallpaperRepository {

    private RetrofitFactory.ConfigService configLoader;

    private ConfigResponse config;
    private List<String> shortnames = new ArrayList<>();

    public WallpaperRepositoryImpl(Context context) {
        loadShortnames(context);
        configLoader = RetrofitFactory.createServiceWithCache(context.getApplicationContext(), RetrofitFactory.ConfigService.class, AppConstants.apiBaseUrl);
    }

    public Single<ConfigResponse> fetchConfig() {
        // Calls made before the first load succeeds each start their own request, and a failed
        // load caches nothing, so the next call retries.
        if (config != null) {
            return Single.just(config);
        } else {
            // Cache the config after the first successful load
            return configLoader.fetchConfig("com.privolor.diamond.live.wallpaper")
                    .doOnSuccess(response -> this.config = response)
                    .subscribeOn(Schedulers.io());
        }
    }

    public Single<List<AppAttrib>> fetchWallpapers() {
        return fetchConfig()
                .map(response -> {
                    List<AppAttrib> wallpapers = new ArrayList<>();
                    // The default wallpaper always takes index 0, which the gallery shows as its
                    // header and premium entry.
                    wallpapers.add(0, defaultWallpaper());
                    // At most four extra wallpapers after the default one
                    int extraCount = response.more_lw.size();
                    // The count is capped at four: six entries add four, for five in all; two
                    // entries give three in all; an empty list leaves only the default.
                    extraCount = extraCount < 4 ? response.more_lw.size() : 4;
                    if (extraCount > 0) {
                        wallpapers.addAll(response.more_lw.subList(0, extraCount));
                    }
                    return wallpapers;
                })
                .subscribeOn(Schedulers.io());
    }

    public AppAttrib defaultWallpaper() {
        // A new object is built on each call, so callers may change the result without affecting
        // later calls.
        AppAttrib appAttrib = new AppAttrib();
        appAttrib.id = "2813";
        appAttrib.type = "video";
        appAttrib.shortname = "luxuarydiamondlivewallpaper";
        appAttrib.title = "Luxury Diamond Live Wallpaper";
        appAttrib.video_url = "";
        appAttrib.rating = 0;
        appAttrib.popularity = 0;
        appAttrib.price = 1000;
        appAttrib.preview_por = "luxuarydiamondlivewallpaper_previewLW_330.jpg";
        appAttrib.preview_video = "luxuarydiamondlivewallpaper.mp4";
        appAttrib.paired_keyboard = "none";
        appAttrib.paired_keyboard_video = "none";
        appAttrib.paired_keyboard_preview = "none";
        appAttrib.paired_keyboard_preview_video = "none";
        appAttrib.shared_ct = false;
        return appAttrib;
    }

    private void loadShortnames(Context context) {
        String wp1 = context.getString(R.string.wallpaper_shortname_1);
        String wp2 = context.getString(R.string.wallpaper_shortname_2);
        String wp3 = context.getString(R.string.wallpaper_shortname_3);
        String wp4 = context.getString(R.string.wallpaper_shortname_4);
        String wp5 = context.getString(R.string.wallpaper_shortname_5);
        // Clearing first keeps the list at exactly five entries in resource order, even if loading
        // runs again.
        shortnames.clear();
        shortnames.add(wp1);
        shortnames.add(wp2);
        shortnames.add(wp3);
        shortnames.add(wp4);
        shortnames.add(wp5);
    }

}
