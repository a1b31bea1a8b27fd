package com.privolor.keyboard.theme.supercolor;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdLoader;
import com.privolor.keyboard.theme.supercolor.core.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.data.VideoStorage;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.supercolor.settings.ServerSettings;
import com.privolor.keyboard.theme.utils.ConsentHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * The home screen's state: where a button leads (a one-time action), the best-app native ad, and the theme
 * videos, which are downloaded from the content server on the first launches while the loading state is on.
 */
public class MainViewModel extends AndroidViewModel {

    public enum UserAction {
        KEYBOARD_DETAIL,
        WALLPAPER_DETAIL,
        MORE_THEMES,
        PREMIUM_APP
    }

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<UserAction> nextAction = new MutableLiveData<>();
    private final MediatorLiveData<AdResult> nativeAd = new MediatorLiveData<>();
    private NativeAdLoader bestAppAdLoader;

    public MainViewModel(Application application) {
        super(application);
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * Each action is delivered once, to the observer active then; afterwards the value is null.
     */
    public LiveData<UserAction> getNextAction() {
        return nextAction;
    }

    public LiveData<AdResult> getNativeAd() {
        return nativeAd;
    }

    public void init() {
        AdConfig.getInstance().adsRemoved = AppSettings.areAdsRemoved(getApplication());
    }

    private void navigate(UserAction action) {
        nextAction.setValue(action);
        nextAction.setValue(null);
    }

    public void onSetKeyboardClicked() {
        AppSettings.setSetKeyboardClicked(getApplication());
        openKeyboardScreen(false);
    }

    public void onSetWallpaperClicked() {
        AppSettings.setSetWallpaperClicked(getApplication());
        openWallpaperScreen(false);
    }

    public void onMoreThemesClicked() {
        navigate(UserAction.MORE_THEMES);
    }

    public void onBestThemeClicked() {
        navigate(UserAction.PREMIUM_APP);
    }

    /**
     * @param showAd whether an ad comes first; no screen asks for one, so none is loaded for it
     */
    public void openWallpaperScreen(boolean showAd) {
        navigate(UserAction.WALLPAPER_DETAIL);
    }

    /**
     * @param showAd whether an ad comes first; no screen asks for one, so none is loaded for it
     */
    public void openKeyboardScreen(boolean showAd) {
        navigate(UserAction.KEYBOARD_DETAIL);
    }

    /**
     * The exit reminder was left through its detail button: the keyboard screen opens.
     */
    public void setExitPopupShown(boolean shown) {
        if (!shown) {
            openKeyboardScreen(false);
        }
    }

    public boolean isBestAppAdLoaded() {
        return bestAppAdLoader != null && bestAppAdLoader.isLoaded();
    }

    /**
     * Starts a new load of the home native ad unless one is running; its results reach getNativeAd.
     */
    public void loadBestAppAd() {
        if (bestAppAdLoader != null) {
            if (bestAppAdLoader.isLoading()) {
                return;
            }
            nativeAd.removeSource(bestAppAdLoader);
        }
        Application app = getApplication();
        bestAppAdLoader = new NativeAdLoader(app, app.getString(R.string.admob_native_best_app), "admob_native_best_app",
                0, ConsentHelper.isConsentGiven(app));
        nativeAd.addSource(bestAppAdLoader, nativeAd::setValue);
    }

    /**
     * Null before the first load.
     */
    public AdStatus getBestAppAdStatus() {
        if (bestAppAdLoader == null) {
            return null;
        }
        if (bestAppAdLoader.isLoading()) {
            return AdStatus.LOADING;
        }
        return bestAppAdLoader.isLoaded() ? AdStatus.READY : AdStatus.ERROR;
    }

    /**
     * After the startup ad the home screen shows, with its own ad.
     */
    public void onStartupAdClosed() {
        if (!isBestAppAdLoaded()) {
            loadBestAppAd();
        }
    }

    public boolean isKeyboardThemeReady() {
        return videoFile(keyboardVideoName()).isFile();
    }

    public boolean isWallpaperReady() {
        String name = wallpaperVideoName();
        return name == null || videoFile(name).isFile();
    }

    /**
     * Downloads the missing theme videos in the background; a video the server lacks stays missing.
     */
    public void prepareThemes() {
        List<String> missing = new ArrayList<>();
        if (!isKeyboardThemeReady()) {
            missing.add(keyboardVideoName());
        }
        if (!isWallpaperReady()) {
            missing.add(wallpaperVideoName());
        }
        String baseUrl = ServerSettings.getBaseUrl(getApplication());
        loading.setValue(true);
        new Thread(() -> {
            OkHttpClient client = new OkHttpClient();
            for (String name : missing) {
                download(client, baseUrl, name);
            }
            loading.postValue(false);
        }).start();
    }

    private void download(OkHttpClient client, String baseUrl, String name) {
        File file = videoFile(name);
        try {
            HttpUrl url = HttpUrl.get(baseUrl).newBuilder().addPathSegment("videos").addPathSegment(name).build();
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(response.body().source());
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w("MainViewModel", "download " + name, e);
            file.delete();
        }
    }

    /**
     * The keyboard theme's preview video, the one the customization screen plays.
     */
    private static String keyboardVideoName() {
        return ThemeUtils.getPackageIdentifier() + ".mp4";
    }

    /**
     * The paired live wallpaper's preview video, or null when the config names none.
     */
    private String wallpaperVideoName() {
        ConfigResponse config = ConfigResponse.load(getApplication());
        return config.hasPairedLW() ? config.pairedLW.preview_video : null;
    }

    private File videoFile(String name) {
        return new File(VideoStorage.getStorageDir(getApplication()) + "videos/" + name);
    }
}
