/*
 * Coordinates startup, purchases and offer timing for the wallpaper screens. The constructor
 * listens to the billing purchase relay, saving premium status and acknowledging purchases.
 * start() first waits for the consent check, then runs analytics setup, remote config, the server
 * config sync and the billing wait in parallel, and only after all of them finish publishes an
 * OfferState and preloads preview images. Screens read results through streams: the replayed offer
 * state, consent prompts, theme load requests and a per-second countdown of the premium offer.
 */
package com.privolor.livewallpaper.theme;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;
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

import app.common.prefs.PrefUtils;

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

    /**
     * Fed only by runStartupFlow; exposed through the replayed stateStream rather than directly.
     */
    private PublishSubject<OfferState> stateSubject = PublishSubject.create();
    private PublishSubject<LoadOptions> actionSubject = PublishSubject.create();
    /**
     * A BehaviorSubject keeps its last value, so purchasesTimeout finishes at once if purchases
     * arrived before it was subscribed.
     */
    private BehaviorSubject<Boolean> premiumSubject = BehaviorSubject.create();
    /**
     * Only subscribers attached before start() runs see ASK_USER and DONE, since nothing is
     * replayed.
     */
    private PublishSubject<GDPRHelperRx.GdprStatus> gdprStatusSubject = PublishSubject.create();

    private Observable<OfferState> stateStream;
    private CompositeDisposable disposables = new CompositeDisposable();

    private GDPRHelperRx gdprHelper;
    private WallpaperTracker tracker;
    private FacebookEventLogger eventLogger;

    private BillingClientLifecycle billing;

    private WallpaperRepositoryImpl configRepository;

    public MainWallpaperViewModel(Application application) {
        super(application);

        // Requires the Application to be a WaveApp; any other type makes this cast throw.
        this.billing = ((WaveApp) application).getBillingLifecycle();
        this.configRepository = new WallpaperRepositoryImpl(application);
        this.gdprHelper = new GDPRHelperRx(application);
        this.tracker = new WallpaperTracker(application);
        this.eventLogger = new FacebookEventLogger(application);
        this.stateStream = createStateStream();

        // Every purchase emission, even an empty list, marks the purchase check as answered by
        // pushing true, which lets the startup billing wait move on.
        disposables.add(
            billing.purchasesRelay
                .doOnNext(purchases -> premiumSubject.onNext(true))
                .subscribe(this::handlePurchases));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
        billing = null;
        gdprHelper.unregisterPreferenceListener();
        super.onCleared();
    }

    void start() {
        // concatArray holds the parallel group until the consent check completes; mergeArray then
        // subscribes to all four at once, and any error among them skips runStartupFlow and goes
        // to logStartupError.
        disposables.add(Completable.concatArray(
            requestGdprConsent(),
            Completable.mergeArray(
                trackSubscriptionScreen(),
                fetchRemoteConfig(),
                syncCdnConfig(),
                buildBillingReady()
            )
        )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::runStartupFlow, this::logStartupError));
    }

    void applyGdprConsent() {
        GDPRHelperRx.setPolicyAccepted(getApplication(), true);
    }

    public void emitThemeEvent(String packageName, boolean vfxScreenEnabled) {
        // Theme requests go to a PublishSubject, so only current subscribers of
        // getThemeEventStream receive them.
        actionSubject.onNext(
            LoadOptions.builder()
                .setPackageName(packageName)
                .setVfxScreenEnabled(vfxScreenEnabled)
                .build()
        );
    }

    void emitDownloadCompleteEvent(String packageName) {
        actionSubject.onNext(
            LoadOptions.builder()
                .setPackageName(packageName)
                .setVfxScreenEnabled(true)
                .setFromDownload(true)
                .build()
        );
    }

    public Single<List<AppAttrib>> getPreviewList() {
        return configRepository.fetchWallpapers();
    }

    // Remaining seconds of the 5 hour offer, emitted once per second
    Observable<Countdown> getPremiumCountdown() {
        final Application app = getApplication();

        // Premium users get a single zero countdown, which is inactive and keeps the offer hidden.
        if (WaveSettings.isPremium(app)) {
            return Observable.just(Countdown.of(0));
        }

        // The offer runs for five hours from the start time stored in settings.
        long duration = TimeUnit.HOURS.toMillis(5);
        long endTime = WaveSettings.getOfferStartTime(app) + duration;

        final long diffInMs = endTime - System.currentTimeMillis();

        // An expired offer emits one non-positive value, which is also inactive.
        if (diffInMs <= 0) {
            return Observable.just(Countdown.of(diffInMs));
        }

        final long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

        // Emits diffInSec down to 0, one value per second starting at once; for 2500 ms left,
        // diffInSec is 2 and the values are 2, 1 and 0, the last one hiding the offer.
        return Observable.intervalRange(0L, diffInSec + 1, 0L, 1L, TimeUnit.SECONDS, Schedulers.computation())
                .map(t -> diffInSec - t)
                .map(Countdown::of)
                .observeOn(AndroidSchedulers.mainThread());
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

    void logAppliedWallpaper() {
        String wallpaperName = PrefUtils.getString(getApplication(),
                "wallpaper_shortname");
        if (StringUtils.isEmpty(wallpaperName)) {
            return;
        }

        // Which event is logged depends on whether the stored name matches the repository's
        // default wallpaper.
        String mainName = configRepository.defaultWallpaper().shortname;
        if (StringUtils.isEmpty(mainName)) {
            return;
        }

        if (mainName.equals(wallpaperName)) {
            tracker.logApplyMainWallpaper();
        } else {
            tracker.logApplyExtraWallpaper(wallpaperName);
        }
    }

    private Observable<OfferState> createStateStream() {
        // autoConnect(0) connects straight away, so the latest state is cached even before any
        // screen subscribes, and late subscribers get that one value.
        return stateSubject
                .replay(1)
                .autoConnect(0);
    }

    private void runStartupFlow() {
        logScreenView();
        // The first argument is the startup-complete flag, so this state is published only after
        // the startup chain succeeds.
        stateSubject.onNext(OfferState.of(true, WaveSettings.isPremium(getApplication())));
        preloadPreviews();
    }

    private void preloadPreviews() {
        // Each preview URL is fetched into the image cache; count only turns the stream back into
        // a Single so it can finish.
        disposables.add(getPreviewList()
                .flatMap(attribs -> Observable.fromIterable(attribs).doOnNext(this::preloadPreview).count())
                .subscribe(l -> {}, e -> Log.e("MainWallpaperViewModel", "preloadPreviews", e)));
    }

    private Completable requestGdprConsent() {
        return gdprHelper.getStatusObservable()
                .doOnNext(gdprStatus -> {
                    // ASK_USER is forwarded so a screen can show the consent prompt, and DONE
                    // follows once the status stream completes; an error still propagates and
                    // stops the startup flow.
                    if (GDPRHelperRx.GdprStatus.ASK_USER.equals(gdprStatus)) {
                        gdprStatusSubject.onNext(GDPRHelperRx.GdprStatus.ASK_USER);
                    }
                })
                .doOnError(ex -> Log.e("MainWallpaperViewModel", "requestPolicyAndGdprConsent", ex))
                .doOnComplete(() -> gdprStatusSubject.onNext(GDPRHelperRx.GdprStatus.DONE))
                .ignoreElements();
    }

    private Completable trackSubscriptionScreen() {
        // Deferred so the settings check runs at subscription time, not when the chain is
        // assembled.
        return Completable.defer(() -> {
            Application app = getApplication();
            if (StatsHelper.isAnalyticsEnabled(app)) {
                FirebaseAnalytics.getInstance(app).setUserProperty("custom_split_name", "subscription_screen");
            }
            return Completable.complete();
        });
    }

    private Completable fetchRemoteConfig() {
        return Completable.create(e -> {
            // Sixty minutes in seconds, 3600, used as the minimum time between fetches.
            final long cacheExpiration = TimeUnit.MINUTES.toSeconds(60);

            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(cacheExpiration).build());
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // Completes on success and failure alike, so a failed fetch never holds up startup.
            remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                String message;
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    message = updated ?
                            "Remote config fetched from Firebase" :
                            "Remote config fetched from cache";
                } else {
                    message = "Remote config fetch failed";
                }

                logRemoteConfigResult(message);
                // Skips completion if the subscriber has already gone.
                if (!e.isDisposed()) {
                    e.onComplete();
                }
            });
        });
    }

    private Completable syncCdnConfig() {
        return configRepository
                .fetchConfig()
                .doOnSuccess(config -> {
                    // Stores the server's CDN value; an error from fetchConfig is not caught and
                    // stops the startup flow.
                    ServerSettings.setCdn(getApplication(), config.cdn);
                })
                .ignoreElement();
    }

    private Completable buildBillingReady() {
        // Run in sequence, so startup can wait up to 7 seconds for product details and then up to
        // 7 more for purchases, 14 in all.
        return Completable.concatArray(billingTimeout(), purchasesTimeout());
    }

    private Completable billingTimeout() {
        // A timeout becomes completion, so a slow or absent billing connection delays startup but
        // never fails it.
        return billing.skuDetailsRelay.firstElement()
                .timeout(7L, TimeUnit.SECONDS, Schedulers.computation())
                .onErrorComplete().ignoreElement();
    }

    private Completable purchasesTimeout() {
        return premiumSubject.firstElement()
                .timeout(7L, TimeUnit.SECONDS, Schedulers.computation())
                .onErrorComplete().ignoreElement();
    }

    private void handlePurchases(List<Purchase> purchases) {
        // Any purchase not yet acknowledged is acknowledged here on each emission.
        for (Purchase purchase : purchases) {
            if (!purchase.isAcknowledged()) {
                billing.acknowledgePurchase(purchase.getPurchaseToken());
            }
        }

        boolean prevIsSubscribed = WaveSettings.isPremium(getApplication());
        String sku = "";
        boolean isSubscribed = false;

        // Only the first purchase decides the SKU
        for (Purchase purchase : purchases) {
            isSubscribed = true;
            sku = purchase.getSku();
            break;
        }

        // An empty list counts as not subscribed, so a previously premium user loses premium when
        // the relay reports no purchases.
        boolean subscriptionStateChanged = prevIsSubscribed != isSubscribed;
        // Only a change from free to subscribed counts as a new purchase; for example prev false
        // with one purchase of annual_34 saves premium, logs it and calls onPurchaseCompleted.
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

        // Unlisted SKUs log nothing, and monthly_1_99 is logged as a trial without the buyer
        // event.
        switch (sku) {
            case "lifetime_60":
                tracker.logBuyer();
                tracker.logPurchaseLifetime();
                break;
            case "annual_34":
                tracker.logBuyer();
                tracker.logPurchaseSubYearly();
                break;
            case "monthly_14":
                tracker.logBuyer();
                tracker.logPurchaseSubMonthly();
                break;
            case "monthly_1_99":
                tracker.logPurchaseTrial();
                break;
        }
    }

    private void logScreenView() {
        eventLogger.logEventWithVariant("subscription_screen", ScreenVariant.load().version);
    }

    private void preloadPreview(AppAttrib appAttrib) {
        final String serverUrl = ServerSettings.getBaseUrl(getApplication());
        // The image URL is the server base URL plus images/ plus the entry's preview_por name.
        final String url = serverUrl + "images/" + appAttrib.preview_por;

        Picasso.get().load(url).fetch();
    }

    private void logStartupError(Throwable ex) {
        Log.e("MainWallpaperViewModel", "beginStartupFlow", ex);
    }

    @SuppressWarnings("EmptyMethod")
    private void logRemoteConfigResult(String ignored) {}
}
