package com.privolor.livewallpaper.theme;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;
import com.privolor.app.data.prefs.Prefs;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.core.FacebookEventLogger;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatsHelper;
import com.privolor.keyboard.theme.supercolor.settings.ServerSettings;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.keyboard.theme.utils.GDPRHelperRx;
import com.privolor.keyboard.theme.utils.PurchaseUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.theme.analytics.WallpaperTracker;
import com.privolor.livewallpaper.theme.billing.BillingClientLifecycle;
import com.privolor.livewallpaper.theme.config.ScreenVariant;
import com.privolor.livewallpaper.theme.options.LoadOptions;
import com.privolor.livewallpaper.theme.repository.WallpaperRepositoryImpl;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainWallpaperViewModel extends AndroidViewModel {

    private PublishSubject<OfferState> stateSubject = PublishSubject.create();
    private PublishSubject<LoadOptions> actionSubject = PublishSubject.create();
    private BehaviorSubject<Boolean> premiumSubject = BehaviorSubject.create();
    private PublishSubject<GDPRHelperRx.GdprStatus> gdprStatusSubject = PublishSubject.create();

    private Observable<OfferState> stateStream;
    private CompositeDisposable disposables = new CompositeDisposable();

    private GDPRHelperRx gdprHelper;
    private WallpaperTracker prefs;
    private FacebookEventLogger cacheHelper;

    private BillingClientLifecycle billing;

    private WallpaperRepositoryImpl configRepository;

    public MainWallpaperViewModel(Application application) {
        super(application);

        this.billing = ((WaveApp) application).getBillingLifecycle();
        this.configRepository = new WallpaperRepositoryImpl(application);
        this.gdprHelper = new GDPRHelperRx(application);
        this.prefs = new WallpaperTracker(application);
        this.cacheHelper = new FacebookEventLogger(application);
        this.stateStream = createStateStream();

        disposables.b(
            billing.purchasesRelay
                .b(purchases -> premiumSubject.onNext(true))
                .c(this::handlePurchases));
    }

    @Override
    protected void onCleared() {
        disposables.b();
        billing = null;
        gdprHelper.release();
        super.onCleared();
    }

    void start() {
        Completable.b(
            requestGdprConsent(),
            Completable.a(
                trackSubscriptionScreen(),
                fetchRemoteConfig(),
                syncCdnConfig(),
                buildBillingReady()
            )
        )
        .a(AndroidSchedulers.mainThread())
        .a(this::runStartupFlow, this::logStartupError);
    }

    void applyGdprConsent() {
        GDPRHelperRx.setPolicyAccepted(getApplication(), true);
    }

    public void emitThemeEvent(String theme, boolean keyboardRelaunch) {
        actionSubject.onNext(
            LoadOptions.builder()
                .setLabel(theme)
                .setCacheable(keyboardRelaunch)
                .build()
        );
    }

    void emitPurchaseEvent(String theme) {
        actionSubject.onNext(
            LoadOptions.builder()
                .setLabel(theme)
                .setCacheable(true)
                .setForceRefresh(true)
                .build()
        );
    }

    public Single<List<AppAttrib>> getPreviewList() {
        return configRepository.fetchWallpapers();
    }

    // Remaining seconds of the 5 hour offer, emitted once per second
    Observable<Countdown> getPremiumCountdown() {
        final Application app = getApplication();

        if (WaveSettings.isPremium(app)) {
            return Observable.c(Countdown.of(0));
        }

        long duration = TimeUnit.HOURS.toMillis(5);
        long endTime = WaveSettings.getOfferStartTime(app) + duration;

        final long diffInMs = endTime - System.currentTimeMillis();

        if (diffInMs <= 0) {
            return Observable.c(Countdown.of(diffInMs));
        }

        final long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

        return Observable.a(0L, diffInSec + 1, 0L, 1L, TimeUnit.SECONDS, Schedulers.a())
                .a(t -> diffInSec - t)
                .a(Countdown::of)
                .a(AndroidSchedulers.mainThread());
    }

    Observable<OfferState> getStateStream() {
        return stateStream;
    }

    Observable<GDPRHelperRx.GdprStatus> getGdprStatusStream() {
        return gdprStatusSubject;
    }

    Observable<LoadOptions> getThemeEventStream() {
        return actionSubject;
    }

    void syncWallpaperName() {
        String wallpaperName = Prefs.getString(getApplication(),
                "wallpaper_shortname");
        if (StringUtils.isEmpty(wallpaperName)) {
            return;
        }

        String mainName = configRepository.defaultWallpaper().shortname;
        if (StringUtils.isEmpty(mainName)) {
            return;
        }

        if (mainName.equals(wallpaperName)) {
            prefs.logApplyMainWallpaper();
        } else {
            prefs.logApplyExtraWallpaper(wallpaperName);
        }
    }

    private Observable<OfferState> createStateStream() {
        return stateSubject
                .a(1)
                .c(0);
    }

    private void runStartupFlow() {
        logScreenView();
        stateSubject.onNext(OfferState.of(true, WaveSettings.isPremium(getApplication())));
        preloadPreviews();
    }

    private void preloadPreviews() {
        getPreviewList()
                .a(attribs -> Observable.a(attribs).b(this::preloadPreview).g())
                .a(l -> {}, e -> Log.e("MainWallpaperViewModel", "preloadPreviews", e));
    }

    private Completable requestGdprConsent() {
        return gdprHelper.requestConsent()
                .b(gdprStatus -> {
                    if (GDPRHelperRx.GdprStatus.ASK_USER.equals(gdprStatus)) {
                        gdprStatusSubject.onNext(GDPRHelperRx.GdprStatus.ASK_USER);
                    }
                })
                .a(ex -> Log.e("MainWallpaperViewModel", "requestPolicyAndGdprConsent", ex))
                .a(() -> gdprStatusSubject.onNext(GDPRHelperRx.GdprStatus.DONE))
                .c();
    }

    private Completable trackSubscriptionScreen() {
        return Completable.a(() -> {
            Application app = getApplication();
            if (StatsHelper.isEnabled(app)) {
                FirebaseAnalytics.getInstance(app).setUserProperty("custom_split_name", "subscription_screen");
            }
            return Completable.b();
        });
    }

    private Completable fetchRemoteConfig() {
        return Completable.a(e -> {
            final long cacheExpiration = TimeUnit.MINUTES.toSeconds(60);

            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            remoteConfig.a(new FirebaseRemoteConfigSettings.Builder().a(cacheExpiration).build());
            remoteConfig.a(R.xml.remote_config_defaults);

            remoteConfig.c().a(task -> {
                String message;
                if (task.e()) {
                    boolean updated = task.b();
                    message = updated ?
                            "Remote config fetched from Firebase" :
                            "Remote config fetched from cache";
                } else {
                    message = "Remote config fetch failed";
                }

                logPreviewError(message);
                if (!e.a()) {
                    e.b();
                }
            });
        });
    }

    private Completable syncCdnConfig() {
        return configRepository
                .fetchConfig()
                .a(config -> {
                    ServerSettings.setCdn(getApplication(), config.cdn);
                })
                .b();
    }

    private Completable buildBillingReady() {
        return Completable.b(billingTimeout(), prefsTimeout());
    }

    private Completable billingTimeout() {
        return billing.skuDetailsRelay.a()
                .a(7L, TimeUnit.SECONDS, Schedulers.a())
                .c().b();
    }

    private Completable prefsTimeout() {
        return premiumSubject.a()
                .a(7L, TimeUnit.SECONDS, Schedulers.a())
                .c().b();
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (!purchase.e()) {
                billing.acknowledgePurchase(purchase.b());
            }
        }

        boolean prevIsSubscribed = WaveSettings.isPremium(getApplication());
        String sku = "";
        boolean isSubscribed = false;

        // Only the first purchase decides the SKU
        for (Purchase purchase : purchases) {
            isSubscribed = true;
            sku = purchase.d();
            break;
        }

        boolean subscriptionStateChanged = prevIsSubscribed != isSubscribed;
        boolean purchaseSuccess = !prevIsSubscribed && isSubscribed;
        if (subscriptionStateChanged) {
            WaveSettings.setPremium(getApplication(), isSubscribed);
        }

        if (purchaseSuccess) {
            applyPurchasedSku(sku);
            PurchaseUtils.onPurchaseCompleted(getApplication());
        }
    }

    private void applyPurchasedSku(String sku) {
        if (StringUtils.isEmpty(sku)) {
            return;
        }

        switch (sku) {
            case "lifetime_60":
                prefs.logBuyer();
                prefs.logPurchaseLifetime();
                break;
            case "annual_34":
                prefs.logBuyer();
                prefs.logPurchaseSubYearly();
                break;
            case "monthly_14":
                prefs.logBuyer();
                prefs.logPurchaseSubMonthly();
                break;
            case "monthly_1_99":
                prefs.logPurchaseTrial();
                break;
        }
    }

    private void logScreenView() {
        cacheHelper.logEventWithVariant("subscription_screen", ScreenVariant.load().version);
    }

    private void preloadPreview(AppAttrib appAttrib) {
        final String serverUrl = ServerSettings.getBaseUrl(getApplication());
        final String url = serverUrl + "images/" + appAttrib.preview_por;

        Picasso.get().load(url).c();
    }

    private void logStartupError(Throwable ex) {
        Log.e("MainWallpaperViewModel", "beginStartupFlow", ex);
    }

    @SuppressWarnings("EmptyMethod")
    private void logPreviewError(String ignored) {}
}
