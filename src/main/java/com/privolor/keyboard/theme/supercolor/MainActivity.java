/*
 * Runs the home screen of a theme app. It shows a splash with a timed progress bar and waits for
 * consent, remote config and startup ads, then reveals buttons that lead to keyboard, wallpaper,
 * more-themes, reward and call-screen screens. Startup runs onCreate → initGdprConsent →
 * initRemoteConfig → initStartupAds → startAppLoading, whose worker thread polls ad readiness for
 * about 8 seconds and then posts one decision to the main thread: show an ad, ask for the overlay
 * permission, show the reward popup or show the main screen. When a startup ad closes,
 * startupAdShown is set and the next onResume makes the same decision. Deep links, server config
 * and lifecycle state meet in RxJava subjects and activity flags, and static helpers open store
 * pages and other apps and send analytics events.
 */
package com.privolor.keyboard.theme.supercolor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.common.prefs.PrefUtils;
import app.common.prefs.state.InstallState;

import com.airbnb.lottie.LottieAnimationView;
import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.otto.Subscribe;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.data.ConfigManager;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.SessionTracker;
import com.privolor.keyboard.theme.TimedGate;
import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.supercolor.ads.AdListener;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeViewBuilder;
import com.privolor.keyboard.theme.supercolor.ads.AdsState;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAd;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenAnimationsSettingsActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenHelper;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenPrefs;
import com.privolor.keyboard.theme.supercolor.callscreen.InstalledAppsCounter;
import com.privolor.keyboard.theme.supercolor.callscreen.OverlayPermissionUtil;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;
import com.privolor.keyboard.theme.supercolor.core.AppLinkHolder;
import com.privolor.keyboard.theme.supercolor.core.RewardManager;
import com.privolor.keyboard.theme.supercolor.core.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardDialog;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatsHelper;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppDialog;
import com.privolor.keyboard.theme.supercolor.remoteconfig.AdFlags;
import com.privolor.keyboard.theme.supercolor.remoteconfig.BestThemeFlags;
import com.privolor.keyboard.theme.supercolor.remoteconfig.HomeFlags;
import com.privolor.keyboard.theme.supercolor.remoteconfig.PremiumDialogFlags;
import com.privolor.keyboard.theme.supercolor.remoteconfig.PremiumFlags;
import com.privolor.keyboard.theme.supercolor.remoteconfig.RemoteFlags;
import com.privolor.keyboard.theme.supercolor.remoteconfig.RewardFlags;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.supercolor.settings.ServerSettings;
import com.privolor.keyboard.theme.supercolor.split.SplitVariant;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperDialog;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperApplier;
import com.privolor.keyboard.theme.supercolor.wavenotifications.NotificationHelper;
import com.privolor.keyboard.theme.supercolor.wavenotifications.WaveNotificationDialog;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.ConsentHelper;
import com.privolor.keyboard.theme.utils.FabricLogger;
import com.privolor.keyboard.theme.utils.NetworkUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.theme.utils.ThemeIds;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.util.AppState;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import ly.count.android.sdk.Countly;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared static value. Each home-button handler, and the rate button, overwrites it before
     * logging, and it keeps its value across activity instances within one process.
     */
    public static String lastButtonAction = "";
    /**
     * Created in onCreate. Until then sendAnalyticsEvent finds it null and sends nothing, and each
     * new activity instance replaces the previous tracker.
     */
    public static Tracker analyticsTracker;

    private ViewGroup callScreenContainer;
    private Button csaButton;
    private TimedGate oneDayAfterTimer;
    private View loadingOverlay;
    private View rewardGroup;
    private View rewardBadge;
    private TextView setKeyboardButton;
    private TextView setWallpaperButton;
    private View moreThemesButton;
    private View dailyRewardButton;
    private View bestThemeParent;
    private View slot3AdLogo;
    private ImageView dailyRewardHighlight;

    private LottieAnimationView splashAnimation;
    private LottieAnimationView splashProgressAnimation;
    private TextView splashProgressFunny;
    private TextView splashProgressText;
    private ViewGroup nativeAdButtonContainer;

    private SplitInstallManager splitInstallManager;
    private MainViewModel mainViewModel;
    private RewardsViewModel rewardsViewModel;
    /**
     * Both ad fields are read by the loading thread in startAppLoading as well as on the main
     * thread, hence volatile. onCreate gives both non-null placeholders, and initStartupAds later
     * replaces one of them.
     */
    private volatile NativeFullscreenAd fullscreenAd;
    private volatile InterstitialAd startupInterstitialAd;
    /**
     * Set when the loading thread finishes while the activity is paused. The next onResume then
     * shows whichever startup ad is ready, or sets startupAdShown when none is.
     */
    private boolean pendingInterstitialShow;
    private ConsentHelper gdprConsentManager;
    private ConsentInfoUpdateListener consentListener;
    private CallScreenHelper callScreenController;

    /**
     * Set once the loading wait ends, or at once with no network. Until then onBackPressed ignores
     * the back key.
     */
    private boolean splashFinished;
    /**
     * True once startup has handed off to an ad, permission screen or reward popup. onResume then
     * finishes startup, and it clears the flag only on its main-screen path.
     */
    private boolean startupAdShown;
    /**
     * Set when the consent dialog could not be shown because the activity was not resumed or its
     * state was saved. onResume shows the dialog and clears the flag.
     */
    private boolean consentDialogPending;
    /**
     * Set at the start of initStartupAds. The loading loop cannot end early until it is true.
     */
    private volatile boolean startupAdsInitialized;
    /**
     * True when the activity is recreated from saved state. The loading loop then stops waiting
     * for ads.
     */
    private boolean hasSavedState;
    private boolean splashAnimationRepeated;
    /**
     * Set by finishSplashProgress. After that the update listener stops its time-based progress
     * and only mirrors the current progress.
     */
    private boolean splashFinishRequested;
    /**
     * Set while the update listener sets the progress itself, which calls the listener again.
     */
    private boolean settingSplashProgress;
    /**
     * Wall-clock start of the progress animation. It is zero until onAnimationStart, and the
     * update listener does nothing while it is zero.
     */
    private long progressStartTime;
    private long lastProgressTextUpdate;
    /**
     * Time of the last accepted click. Rejected clicks do not update it, so the 2 second window
     * counts from the last click that went through.
     */
    private long lastClickTime;
    private long gdprStartTime;
    private long gdprEndTime;
    private long loadingEndTime;
    /**
     * Set by processRewardPopupIntent and consumed by openWallpaperActivity, which passes the
     * reward flag on to the wallpaper screen one time.
     */
    private boolean rewardPending;
    /**
     * Set by onActivityResult on an OK result for either wallpaper request code. onResume shows
     * the success toast once and clears it.
     */
    private boolean wallpaperSetResult;
    private AnimatorSet hintAnimatorSet;

    private CompositeDisposable compositeDisposable;
    /**
     * Emits each processed deep link. getAutoDownloadWallpaperObservable rechecks the main feature
     * on every emission, and a PublishSubject reaches only subscribers that exist at that moment.
     */
    private PublishSubject<AppLinkHolder> deepLinkSubject;
    /**
     * A behavior subject, so each subscription made in onResume receives the latest server config
     * at once.
     */
    private BehaviorSubject<ConfigResponse> configSubject;
    private AppEventsLogger fbLogger;
    private Disposable interstitialDisposable;
    private RewardManager rewardManager;
    /**
     * Keeps subscribeDeepLinkStream from starting a second download when a later resume subscribes
     * again.
     */
    private boolean liveWallpaperDownloadStarted;

    public String referrerAdId;
    /**
     * Seconds waited by the loading loop. Only its worker thread writes it, in steps of 0.2.
     */
    private float loadingSeconds = 0;
    /**
     * Created during activity construction on the main thread, so posted work runs there. The
     * loading thread uses it to reach views.
     */
    private Handler uiHandler = new Handler();

    /**
     * Scheduled once in onCreate and cancelled in onDestroy. A cancelled Timer cannot schedule
     * again.
     */
    Timer ratingNotificationTimer = new Timer();
    TimerTask ratingNotificationTask = new TimerTask() {
        @Override
        public void run() {
            showRatingNotification();
        }
    };
    public boolean hasLiveWallpaper = false;

    /**
     * Shared by the five home buttons. Taps within 2 seconds of the last accepted tap are dropped,
     * and other ids do nothing. showMainScreen attaches it only when the single view home layout
     * is off.
     */
    private final View.OnClickListener buttonClickListener = view -> {
        if (isClickThrottled()) {
            return;
        }

        switch (view.getId()) {
            case R.id.set_keyboard: {
                onSetKeyboardClicked();
                break;
            }
            case R.id.set_wallpaper: {
                onSetWallpaperClicked();
                break;
            }
            case R.id.more_themes: {
                onMoreThemesClicked();
                break;
            }
            case R.id.main_btn_daily_reward: {
                onDailyRewardClicked();
                break;
            }
            case R.id.best_theme_parent: {
                onBestThemeClicked();
                break;
            }
            default: {
                break;
            }
        }
    };

    /**
     * Looks up the overlay by id on every change and posts the visibility change. A null or false
     * value hides the overlay and true shows it.
     */
    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean loading) {
            boolean show = loading != null && loading;
            int visibility = show ? View.VISIBLE : View.GONE;
            LinearLayout loadingLayout = findViewById(R.id.loadingOverlay);
            uiHandler.post(() -> loadingLayout.setVisibility(visibility));
        }
    };

    /**
     * Turns the view model's next-screen requests into activities or dialogs. A null action is
     * logged and ignored, and actions not listed do nothing.
     */
    private final Observer<MainViewModel.UserAction> nextActionObserver = new Observer<MainViewModel.UserAction>() {
        @Override
        public void onChanged(MainViewModel.UserAction action) {
            Log.d("Main", "nextActionObserver - next " + action);
            if (action == null) {
                Log.d("Main", "nextActionObserver - next screen is null. Skipping.");
                return;
            }
            switch (action) {
                case KEYBOARD_DETAIL: {
                    Intent intent = new Intent(MainActivity.this, CustomizationActivity.class);
                    startActivity(intent);
                    break;
                }
                case WALLPAPER_DETAIL:
                    openWallpaperActivity();
                    break;
                case MORE_THEMES: {
                    Intent intent = new Intent(MainActivity.this, MoreThemesActivity.class);
                    startActivity(intent);
                    break;
                }
                case PREMIUM_APP: {
                    // The remote flag chooses between an in-app dialog and opening the store page
                    // directly. Only the store path logs the click, because the dialog branch
                    // breaks before the logging.
                    if (PremiumDialogFlags.get().showDialog) {
                        new PremiumAppDialog().show(getSupportFragmentManager(), "WallpaperDetailFragV2");
                        break;
                    }
                    openPremiumAppMarket(MainActivity.this);
                    sendAnalyticsEvent("button_click", "free_premium_keyboard",
                            NetworkUtils.getResourceName(ThemeUtils.getPremiumAppName(MainActivity.this)));
                    Bundle params = new Bundle();
                    params.putString("label", "free_premium_keyboard");
                    getFbLogger(MainActivity.this).logEvent("buttonClick", params);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shows the native ad only for a non-null, error-free result that carries a native ad. onStart
     * removes this observer when ads are removed.
     */
    private Observer<AdResult> nativeAdObserver = adResult -> {
        Log.d("Main", "displayNative");

        if (adResult == null || adResult.error) {
            Log.d("Main", "displayNative - error. Skipping.");
            return;
        }

        if (adResult.hasNativeAd()) {
            displayAdmobNative(adResult.nativeAd);
        }
    };

    /**
     * Shared by the call screen container and the button, which onCreate hides. Each tap logs to
     * two analytics services before opening the call screen settings.
     */
    private final View.OnClickListener callScreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendAnalyticsEvent("button_click", "csa_settings", ThemeUtils.getShortName());
            Bundle params = new Bundle();
            params.putString("label", "csa_settings");
            getFbLogger(MainActivity.this).logEvent("buttonClick", params);
            openCallScreenSettings();
        }
    };

    /**
     * Logs split install state changes. Each branch's log text names the numeric status it
     * matches; other statuses get only the first log line.
     */
    private SplitInstallStateUpdatedListener moduleInstallListener = state -> {
        Log.d("Main", "moduleInstallListener - state.status() " + state.status());
        int status = state.status();
        if (status == 0) {
            Log.d("Main", "moduleInstallListener - Status UNKNOWN");
        } else if (status == 8) {
            Log.d("Main", "moduleInstallListener - Status REQUIRES_USER_CONFIRMATION");
        } else if (status == 5) {
            Log.d("Main", "moduleInstallListener - Status INSTALLED");
        } else if (status == 6) {
            Log.d("Main", "moduleInstallListener - Install failed with error " + state.errorCode());
        }
    };

    /**
     * Undoes disableButtons. onResume calls it every time the screen comes back.
     */
    private void enableButtons() {
        setKeyboardButton.setEnabled(true);
        setWallpaperButton.setEnabled(true);
        moreThemesButton.setEnabled(true);
        bestThemeParent.setEnabled(true);
        callScreenContainer.setEnabled(true);
    }

    /**
     * Buttons are disabled first, so taps made while the activity finishes do nothing.
     */
    private void exitApp() {
        disableButtons();
        finish();
    }

    /**
     * Reads the current intent. processDeepLink and processRewardPopupIntent set the intent to
     * null, and after that this check and the other extra checks return false.
     */
    private boolean hasSkipStartupAdExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_skip_startup_ad");
    }

    /**
     * Deferred, so the main feature setting is read when something subscribes, not when the
     * observable is built. It emits true and completes, or completes with no item.
     */
    private Observable<Boolean> getMainFeatureLwObservable() {
        return Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() {
                if (AppSettings.isMainFeatureLw(MainActivity.this)) {
                    return Observable.just(true);
                }
                return Observable.empty();
            }
        });
    }

    /**
     * Either a server notification payload or a local notification action counts.
     */
    private boolean hasNotificationExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_notification_data") ||
                intent.hasExtra("extra_local_notification_action");
    }

    private boolean hasRewardExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_reward_action");
    }

    /**
     * Example: a click 1500 ms after the last accepted one is throttled, while one at 2500 ms
     * passes and becomes the new reference. With lastClickTime at zero, the first click passes.
     */
    private boolean isClickThrottled() {
        long now = System.currentTimeMillis();
        boolean isProtected = TimeUnit.SECONDS.toMillis(2) > now - lastClickTime;
        if (isProtected) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Both spans are measured from gdprStartTime. initGdprConsent sets it only when it requests
     * consent information, and that request's callbacks set gdprEndTime.
     */
    private void logProfilingTimes() {
        float elapsedGDPR = (gdprEndTime - gdprStartTime) / 1000.0f;
        Log.d("Main", "logProfiling - elapsedGDPR " + elapsedGDPR + " s");
        float elapsedLoading = (loadingEndTime - gdprStartTime) / 1000.0f;
        Log.d("Main", "logProfiling - elapsedLoading " + elapsedLoading + " s");
    }

    private void onSetKeyboardClicked() {
        lastButtonAction = "set_keyboard";
        sendAnalyticsEvent("button_click", lastButtonAction, ThemeUtils.getShortName());
        Bundle params = new Bundle();
        params.putString("label", "set_keyboard");
        getFbLogger(this).logEvent("buttonClick", params);
        mainViewModel.onSetKeyboardClicked();
    }

    private void onDailyRewardClicked() {
        AppUtils.showDailyRewardDialog(getSupportFragmentManager());
    }

    private void onMoreThemesClicked() {
        lastButtonAction = "more_themes";
        sendAnalyticsEvent("button_click", lastButtonAction, ThemeUtils.getShortName());
        Bundle params = new Bundle();
        params.putString("label", "more_themes");
        getFbLogger(this).logEvent("buttonClick", params);
        mainViewModel.onMoreThemesClicked();
    }

    /**
     * Logs under the premium keyboard label with the premium app's resource name. The other
     * buttons log the theme's short name instead.
     */
    private void onBestThemeClicked() {
        lastButtonAction = "best_theme";
        sendAnalyticsEvent("button_click", "free_premium_keyboard", NetworkUtils.getResourceName(ThemeUtils.getPremiumAppName(this)));
        Bundle params = new Bundle();
        params.putString("label", "free_premium_keyboard");
        getFbLogger(this).logEvent("buttonClick", params);
        mainViewModel.onBestThemeClicked();
    }

    /**
     * Runs when the remote config fetch completes, so the flags read here hold fetched, cached or
     * default values. AdFlags chooses the startup ad type. The ad loads unless the launch came
     * from a notification, a skip extra or a reward. Then the loading screen is built and the
     * splash and the wait loop start.
     */
    private void initStartupAds() {
        // Set before startAppLoading starts the worker, whose early exit needs it.
        startupAdsInitialized = true;

        // preload bestApp ad
        if (!mainViewModel.isBestAppAdLoaded()) {
            mainViewModel.loadBestAppAd();
        }

        if (AdFlags.get().useInterstitial) {
            // Use Interstitial
            startupInterstitialAd = new InterstitialAd(this,
                    getString(R.string.admob_interstitial_premium_app),
                    "admob_interstitial_startup",
                    ConsentHelper.isConsentGiven(this), false);

            // isRewardReturnPending returns false in every case, so a reward extra alone is enough
            // to skip the ad.
            boolean skipStartupAd = hasNotificationExtra()
                    || hasSkipStartupAdExtra()
                    || (hasRewardExtra() && !isRewardReturnPending());
            if (!skipStartupAd) {
                // Drops any earlier subscription, so only one subscriber reacts to CLOSED.
                disposeInterstitialSubscription();
                interstitialDisposable = startupInterstitialAd.getStatusStream()
                        .subscribe(adStatus -> {
                            // On CLOSED the flag lets onResume finish startup, and the
                            // subscription disposes itself because one close ends its use.
                            if (AdStatus.CLOSED.equals(adStatus)) {
                                startupAdShown = true;
                                mainViewModel.onStartupAdClosed();
                                disposeInterstitialSubscription();
                            }
                        }, e -> Log.e("Main", "startupInterstitial", e));
                startupInterstitialAd.load();
            }
        } else {
            // Use Fullscreen Native
            fullscreenAd = new NativeFullscreenAd(this,
                    getString(R.string.admob_native_fullscreen_startup),
                    "admob_native_fs_startup", false);
            // Only onAdClosed affects startup. A load failure is only logged, and the loading loop
            // then waits its full time unless a skip condition holds.
            fullscreenAd.setListener(new AdListener() {
                @Override
                public void onAdFailed() {
                    Log.w("Main", "NativeFullscreenAd - loading error");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("Main", "NativeFullscreenAd - ad loaded");
                }

                @Override
                public void onAdClosed() {
                    startupAdShown = true;
                    mainViewModel.onStartupAdClosed();
                }
            });

            boolean skipStartupAd = hasNotificationExtra()
                    || hasSkipStartupAdExtra()
                    || (hasRewardExtra() && !isRewardReturnPending());

            if (!skipStartupAd) {
                fullscreenAd.load();
            }
        }

        ViewGroup mainParent = findViewById(R.id.main_parent);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout id comes from HomeFlags. The layout is attached before bindSplashViews runs,
        // so the lookups there happen after it is in the hierarchy.
        View startLayout = inflater.inflate(HomeFlags.get().startLayoutId, mainParent, false);
        mainParent.addView(startLayout);

        // start loading screen
        showLoadingScreen();

        bindSplashViews();

        // Start process
        startSplashAnimations();
        startAppLoading();
    }

    private void onSetWallpaperClicked() {
        lastButtonAction = "set_wallpaper";
        sendAnalyticsEvent("button_click", lastButtonAction, ThemeUtils.getShortName());
        Log.d("event", "event: buttonClick");
        Bundle params = new Bundle();
        params.putString("label", "set_wallpaper");
        getFbLogger(this).logEvent("buttonClick", params);
        mainViewModel.onSetWallpaperClicked();
    }

    private void openCallScreenSettings() {
        Intent intent = new Intent(this, CallScreenAnimationsSettingsActivity.class);
        startActivity(intent);
    }

    private void openWallpaperActivity() {
        Intent intent = new Intent(this, com.privolor.livewallpaper.theme.MainActivity.class);
        // The reward flag is consumed by the first wallpaper screen opened after
        // processRewardPopupIntent and cleared, so later opens do not carry it.
        if (rewardPending) {
            rewardsViewModel.consumeRewardAction();
            intent.putExtra("extra_reward_action", true);
            rewardPending = false;
        }
        startActivity(intent);
    }

    private void startHintAnimation() {
        // The set is built once and reused. Each call replaces its listeners, so exactly one
        // AnimatorRestartListener loops it. Each cycle waits the 1 s start delay, slides the
        // highlight from -800 to 800 px over 800 ms, then holds it off-screen at -1000 for 1000
        // ms.
        if (hintAnimatorSet == null) {
            // Start animation after delay and restart it when it ends.
            dailyRewardHighlight.setImageResource(R.drawable.overlay_hint);
            // Parks the highlight off-screen until the delayed start.
            dailyRewardHighlight.setTranslationX(-1000f);

            ObjectAnimator animSlidein = ObjectAnimator.ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -800f, 800f);
            animSlidein.setDuration(800);
            animSlidein.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
            animSlidein.setRepeatMode(ObjectAnimator.RESTART);

            ObjectAnimator animMove = ObjectAnimator.ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -1000f, 1000f);
            animMove.setDuration(600);
            animMove.setRepeatMode(ObjectAnimator.RESTART);

            ObjectAnimator animHide = ObjectAnimator.ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -1000f, -1000f);
            animHide.setDuration(1000);
            animHide.setRepeatMode(ObjectAnimator.RESTART);

            hintAnimatorSet = new AnimatorSet();
            hintAnimatorSet.setStartDelay(1000);
            hintAnimatorSet.playSequentially(animSlidein, animHide);
        }

        hintAnimatorSet.removeAllListeners();
        hintAnimatorSet.addListener(new AnimatorRestartListener(hintAnimatorSet));
        hintAnimatorSet.start();
    }

    private void processRewardPopupIntent() {
        if (!hasRewardExtra()) {
            Log.d("Main", "processRewardPopupIntent - not launched from reward. Skipping.");
            return;
        }
        Log.d("Main", "processRewardPopupIntent");
        // Clearing the intent below makes hasRewardExtra false afterwards, so later resumes do not
        // show the popup again.
        rewardPending = true;
        mainViewModel.openWallpaperScreen(false);
        setIntent(null);
        getRewardManager(this).showRewardPopup();
    }

    private void processIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // A server notification payload wins over a local action when both are present.
        if (hasNotificationExtra()) {
            if (intent.hasExtra("extra_notification_data")) {
                processNotificationsIntent(intent);
            } else if (intent.hasExtra("extra_local_notification_action")) {
                processLocalNotificationAction(intent);
            }
        }

        if (intent.hasExtra("extra_open_call_screen_themes")) {
            // The extra is removed before opening, so a later call on the same intent does not
            // open the screen again.
            intent.removeExtra("extra_open_call_screen_themes");
            openCallScreenSettings();
        }
    }

    /**
     * Reads an app link from the activity's intent on every resume. A failure is recorded and does
     * not stop onResume.
     */
    private void fetchDeepLink() {
        try {
            AppLinkData appLinkData = AppLinkData.createFromActivity(this);
            if (appLinkData != null) {
                processDeepLink(appLinkData);
            }
        } catch (Exception e) {
            FabricLogger.logException(new Exception("Deeplink error", e));
        }
    }

    private void updateRewardBadgeVisibility() {
        // Does nothing until showMainScreen binds the badge.
        if (rewardBadge == null) {
            return;
        }

        // With rewards off the group hides. With the daily reward flag on, the group and badge
        // hide and the hint loops only when InstallState reports installed and both set buttons
        // were tapped. Otherwise the group shows and the badge follows the install state.
        if (!RewardFlags.get().enabled) {
            rewardGroup.setVisibility(View.GONE);
            return;
        }

        boolean installed = InstallState.isInstalled(this);
        if (RemoteFlags.get().dailyRewardEnabled) {
            rewardGroup.setVisibility(View.GONE);

            rewardBadge.setVisibility(View.GONE);
            boolean showHintAnimation = installed
                    && AppSettings.isSetKeyboardClicked(this)
                    && AppSettings.isSetWallpaperClicked(this);
            if (showHintAnimation) {
                startHintAnimation();
            } else {
                cancelHintAnimation();
            }
        } else {
            rewardGroup.setVisibility(View.VISIBLE);

            int vis = installed ? View.VISIBLE : View.GONE;
            rewardBadge.setVisibility(vis);
        }
    }

    private void restartActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance at the top of the task receives
        // onNewIntent and no new instance is created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void setupCallScreen() {
        CallScreenPrefs.applyPairedCallScreen(this);
    }

    private void sendTestDeeplinkEvent() {
        try {
            AppEventsLogger logger = getFbLogger(this);
            logger.logEvent("test_deeplink");
        } catch (Exception e) {
            Log.e("Main", "sendTestDeeplinkFbEvent", e);
            FabricLogger.logException(e);
        }
    }

    /**
     * Applies the paired call screen, then starts the call service if startPhoneCallService's
     * checks allow it, then prepares the selected call screen.
     */
    private void initCallScreen() {
        setupCallScreen();
        startPhoneCallService();
        callScreenController.prepare(CallScreenPrefs.getSelectedCallScreen(this));
    }

    private void bindSplashViews() {
        splashAnimation = findViewById(R.id.main_splash_anim);
        splashProgressAnimation = findViewById(R.id.main_splash_progress);
        splashProgressFunny = findViewById(R.id.main_splash_progress_funny);
        splashProgressText = findViewById(R.id.main_splash_progress_text);
    }

    /**
     * Analytics is initialized only when the stats helper allows it.
     */
    private void initRemoteConfig() {
        if (StatsHelper.isAnalyticsEnabled(this)) {
            FirebaseAnalytics.getInstance(this);
        }

        // 60 minutes becomes 3600 seconds, the minimum interval between fetches.
        long cacheExpiration = TimeUnit.MINUTES.toSeconds(60);
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
        firebaseRemoteConfigSettings.setMinimumFetchIntervalInSeconds(cacheExpiration);
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings.build());
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The complete listener fires on success and on failure, so startup continues through
        // initStartupAds even offline or after a fetch error.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> initStartupAds());
    }

    private void initStub() {
    }

    private void bindViews() {
        // The testing control is hidden on every start, and the native ad slot gets a white
        // background.
        findViewById(R.id.main_testing_cp).setVisibility(View.GONE);
        loadingOverlay = findViewById(R.id.main_loading_overlay);
        setKeyboardButton = findViewById(R.id.set_keyboard);
        setWallpaperButton = findViewById(R.id.set_wallpaper);
        moreThemesButton = findViewById(R.id.more_themes);
        dailyRewardButton = findViewById(R.id.main_btn_daily_reward);
        bestThemeParent = findViewById(R.id.best_theme_parent);
        nativeAdButtonContainer = findViewById(R.id.main_native_ad_button);
        slot3AdLogo = findViewById(R.id.main_slot3_ad_logo);
        dailyRewardHighlight = findViewById(R.id.main_btn_daily_reward_highlight);

        View mainNativeAd = findViewById(R.id.main_native_ad);
        mainNativeAd.setBackgroundResource(R.color.white);
    }

    private void showNotificationsIfNeeded() {
        if (!NotificationHelper.shouldShow(this)) {
            return;
        }
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.show(this);
    }

    // Emits once the main feature is live wallpaper, checked now and on every deep link.
    private Observable<Boolean> getAutoDownloadWallpaperObservable() {
        // filter keeps only true values and firstElement ends the stream after the first one, so
        // it emits at most once. If the main feature never becomes live wallpaper, it never emits
        // and the combineLatest in subscribeDeepLinkStream never fires.
        return Observable.merge(
                getMainFeatureLwObservable(),
                deepLinkSubject.flatMap(e -> getMainFeatureLwObservable())
        ).filter(aBoolean -> {
            return aBoolean;
        }).firstElement().toObservable()
                .doOnNext(aBoolean -> Log.d("Main", "shouldAutoDownloadWallpaper - onNext"));
    }

    private boolean isRewardReturnPending() {
        // Returns false in every case, so each reward check built on it reduces to hasRewardExtra.
        return false;
    }

    /**
     * OK opens the keyboard store page with an encoded referrer and logs the click, and Exit ends
     * the activity. The show event is logged after the dialog appears. Each event sits in its own
     * try, so a logging failure does not affect the dialog.
     */
    private void showExitDialog() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            // %3D and %26 encode = and & inside the referrer value, and %252B is a plus sign
            // encoded twice.
            String link = AppConstants.keyboardMarketUrl
                    + "&referrer=utm_source%3D"
                    + ThemeUtils.getAppPackageName()
                    + "%26utm_medium%3Dkbt_dialog_exit"
                    + "%26utm_term%3Ddownload%252Bnimbus%252Bkeyboard"
                    + "%26shortName%3D" + ThemeUtils.getShortName();
            openUrl(this, link);
            try {
                Bundle params = new Bundle();
                params.putString("type", "kb");
                params.putString("action", "click_ok");
                AppEventsLogger logger = getFbLogger(this);
                logger.logEvent("Popup_Exit", params);
            } catch (Exception e) {
                Log.e("Main", "sendFbEvent", e);
                FabricLogger.logException(e);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_info_outline_black_18dp);
        builder.setTitle(R.string.exit_title);
        builder.setMessage(R.string.exit_message);
        builder.setPositiveButton(R.string.text_ok, dialogClickListener);
        builder.setNegativeButton(R.string.text_exit, (dialog, which) -> exitApp());
        AlertDialog dialog = builder.create();
        dialog.show();
        try {
            Bundle params = new Bundle();
            params.putString("type", "kb");
            params.putString("action", "show");
            AppEventsLogger logger = getFbLogger(this);
            logger.logEvent("Popup_Exit", params);
        } catch (Exception e) {
            Log.e("Main", "sendFbEvent", e);
            FabricLogger.logException(e);
        }
    }

    private boolean shouldShowRewardPopup() {
        return hasRewardExtra() && !isRewardReturnPending();
    }

    private void startSplashAnimations() {
        // The background animation loops forever. The progress animation plays once, and its
        // update listener sets the position from elapsed wall time instead of the animation's own
        // clock.
        splashAnimation.setRepeatCount(ValueAnimator.INFINITE);
        splashAnimation.setRepeatMode(ValueAnimator.RESTART);
        splashAnimation.setVisibility(View.VISIBLE);
        splashAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                if (!splashAnimationRepeated) {
                    splashAnimationRepeated = true;
                }
            }
        });
        splashAnimation.playAnimation();

        splashProgressAnimation.setRepeatCount(0);
        splashProgressAnimation.setVisibility(View.VISIBLE);
        // Starts at 10% until the first time-based update.
        splashProgressAnimation.setProgress(0.1f);
        final long progressDuration = TimeUnit.SECONDS.toMillis(8);
        splashProgressAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                updateFunnyProgressText();
                progressStartTime = System.currentTimeMillis();
                lastProgressTextUpdate = progressStartTime;
            }
        });

        splashProgressAnimation.addAnimatorUpdateListener(animation -> {
            // The nested call from setProgress below does nothing. Near the end (past the animation's last
            // whole frame) each setProgress would call this listener again without end.
            if (settingSplashProgress) {
                return;
            }
            if (splashFinishRequested) {
                // After finishSplashProgress the percent follows the actual progress, rounded up.
                // For example, 0.991 shows 100%.
                float progress = splashProgressAnimation.getProgress();
                int percent = (int) Math.ceil(progress * 100);
                updateProgressPercent(percent);
                return;
            }

            if (progressStartTime <= 0) {
                return;
            }

            long now = System.currentTimeMillis();
            // Example: 4000 ms after start gives 4000 / 8000 = 0.5, shown as 50%. After 9000 ms
            // the value is 1.125, and updateProgressPercent clamps the text to 100%.
            long duration = now - progressStartTime;

            // The random caption changes at most once every 2.4 s.
            final long TEXT_UPDATE_DELAY = 2400;
            if (now - lastProgressTextUpdate > TEXT_UPDATE_DELAY) {
                lastProgressTextUpdate = now;
                updateFunnyProgressText();
            }

            // Compute progress based on duration, so that it finishes in ~8 sec
            float progress = (float) duration / progressDuration;
            settingSplashProgress = true;
            splashProgressAnimation.setProgress(progress);
            settingSplashProgress = false;
            int percent = (int) (progress * 100);
            updateProgressPercent(percent);
        });
        splashProgressAnimation.playAnimation();
    }

    private void startPhoneCallService() {
        // An enabled or active call screen only restarts the service. Otherwise the first-setup
        // path runs at most once, then checks other installed apps and the overlay permission.
        if (CallScreenPrefs.isCallScreenEnabled(this) || CallScreenPrefs.isCallScreenActive(this)) {
            Log.d("Main", "startPhoneCallService - already enabled. Skipping.");
            PhoneCallService.start(this);
            return;
        }

        if (CallScreenPrefs.isFirstSetupComplete(this)) {
            Log.d("Main", "startPhoneCallService - first setup complete. Skipping.");
            return;
        }

        // Stored before the later checks, so the first-setup path does not run again even when one
        // of them returns early.
        CallScreenPrefs.setFirstSetupComplete(this, true);
        // Counts installed apps matching "com.privolor.keyboard". If any other matching app is
        // present, this app does not enable its own call service.
        int otherAppsInstalled = InstalledAppsCounter.countInstalled(this, "com.privolor.keyboard");
        if (otherAppsInstalled > 0) {
            Log.d("Main", "startPhoneCallService - " + otherAppsInstalled + " other Nimbus apps installed. Skipping.");
            return;
        }

        // Without the overlay permission the caller stays deactivated, but the service is still
        // enabled and started below.
        if (OverlayPermissionUtil.canDrawOverlays(this)) {
            Log.d("Main", "startPhoneCallService - activate caller. Deactivate other callers if exist.");
            sendFbEvent("Caller_Animations_Main_Loading", "caller_activated");
            CallScreenPrefs.setCallerActivated(this, true);
        } else {
            Log.d("Main", "startPhoneCallService - missing draw over apps. Call screen animations not enabled.");
        }
        CallScreenPrefs.setCallServiceEnabled(this, true);
        PhoneCallService.start(this);
    }

    private void cancelHintAnimation() {
        // Cancelling goes through the restart listener's cancel path, which stops the loop.
        // Listeners are then cleared and the highlight parked off-screen.
        if (hintAnimatorSet == null) {
            return;
        }

        hintAnimatorSet.cancel();
        hintAnimatorSet.removeAllListeners();
        if (dailyRewardHighlight != null) {
            dailyRewardHighlight.setTranslationX(-1000f);
        }
    }

    private void hideSplashAnimations() {
        // Splash views are bound only in initStartupAds, so this check covers a call made before
        // that ran.
        if (splashAnimation == null) {
            return;
        }

        splashAnimation.setVisibility(View.GONE);
        splashAnimation.cancelAnimation();

        splashProgressAnimation.setVisibility(View.GONE);
        splashProgressAnimation.cancelAnimation();
    }

    private void subscribeDeepLinkStream() {
        // Runs on every resume. The AutoDispose scope taken in onResume ends at the matching
        // pause, so each resume makes a fresh subscription. It fires when the auto-download stream
        // and a config are both present, at most once per subscription, because the first source
        // emits once.
        Observable.combineLatest(
                getAutoDownloadWallpaperObservable(),
                configSubject.doOnNext(configResponse ->
                        Log.d("Main", "subscribeDeepLinkStream - configResponseStream onNext")),
                (aBoolean, configResponse) -> {
                    Log.d("Main", "subscribeDeepLinkStream - received pair");
                    return new Pair<>(aBoolean, configResponse);
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(pair -> {
                    if (liveWallpaperDownloadStarted) {
                        Log.d("Main", "subscribeDeepLinkStream - LW download started. Skipping.");
                        return;
                    }

                    Log.d("Main", "subscribeDeepLinkStream - Deep link detected. Config ready. Try download live wallpaper.");
                    // The resource string wins, and the server's paired short name is used only
                    // when the string is empty or "none". Example: a string of "none" and a config
                    // short name of "abc" gives "abc".
                    String pairedLWShortname = getString(R.string.pairedlw);
                    if (StringUtils.isEmpty(pairedLWShortname) || "none".equals(pairedLWShortname)) {
                        if (pair.second != null && pair.second.pairedLW != null && StringUtils.isNotEmpty(pair.second.pairedLW.shortname)) {
                            pairedLWShortname = pair.second.pairedLW.shortname;
                        }
                    }

                    if (StringUtils.isEmpty(pairedLWShortname)) {
                        Log.d("Main", "subscribeDeepLinkStream - Empty paired LW. Skipping.");
                        return;
                    }

                    // Check if resources exist
                    String packageName = "com.privolor.livewallpaper." + pairedLWShortname;
                    if (AppDiskManager.appResourcesExist(this, packageName, pairedLWShortname)) {
                        Log.d("Main", "subscribeDeepLinkStream - LW resources exist. Skipping.");
                        return;
                    }

                    // Set before the download starts, so any later pair is skipped.
                    liveWallpaperDownloadStarted = true;

                    WallpaperApplier.startDownload(this, packageName);

                }, e -> Log.e("Main", "subscribeDeepLinkStream", e));

    }

    private void updateFunnyProgressText() {
        Random random = new Random();
        // The bound is the length, so every id can be chosen. Example: 5 ids give indices 0 to 4.
        int randIndex = random.nextInt(ThemeIds.themeStyleIds.length);
        int funnyTextId = ThemeIds.themeStyleIds[randIndex];
        uiHandler.post(() -> splashProgressFunny.setText(funnyTextId));
    }

    private void disableButtons() {
        setKeyboardButton.setEnabled(false);
        setWallpaperButton.setEnabled(false);
        moreThemesButton.setEnabled(false);
        bestThemeParent.setEnabled(false);
        callScreenContainer.setEnabled(false);
    }

    private void disposeCompositeDisposable() {
        if (compositeDisposable == null) {
            return;
        }
        compositeDisposable.dispose();
    }

    private void disposeInterstitialSubscription() {
        // The guard lets this run when nothing is held or the subscription is already disposed.
        if (interstitialDisposable != null && !interstitialDisposable.isDisposed()) {
            interstitialDisposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For either request code, an OK result records which wallpaper was set. The selection
        // event is logged for both codes whatever the result, using the stored short name.
        boolean actionWallpaperSet = 1234 == requestCode || 4321 == requestCode;

        if (actionWallpaperSet) {
            if (requestCode == 1234 && resultCode == RESULT_OK) {
                PrefUtils.putString(this, "wallpaper_set", "default");
            } else if (requestCode == 4321 && resultCode == RESULT_OK) {
                PrefUtils.putString(this, "wallpaper_set", "alternate");
            }
            onWallpaperSelected(PrefUtils.getString(this, "wallpaper_shortname"));

            if (RESULT_OK == resultCode) {
                wallpaperSetResult = true;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during the splash. Without exit reminders, the user leaves at once if a
        // keyboard app is installed and sees the exit dialog otherwise. With reminders, the first
        // unfinished setup step picks a reminder dialog and its case label, and the activity exits
        // only when every step is done.
        if (!splashFinished) {
            Log.d("Main", "onBackPressed - Splash Loading not finished yet. Skipping.");
            return;
        }
        boolean isKeyboardAppInstalled = isKeyboardAppInstalled(this);
        boolean isMainFeatureLw = AppSettings.isMainFeatureLw(this);
        boolean isSetKeyboardClicked = AppSettings.isSetKeyboardClicked(this);
        boolean isGetKeyboardClicked = AppSettings.isGetKeyboardClicked(this);
        boolean isSetWallpaperClicked = AppSettings.isSetWallpaperClicked(this);
        boolean isApplyWallpaperClicked = AppSettings.isApplyWallpaperClicked(this)
                || AppSettings.isApplyLiveWallpaperClicked(this);

        Log.d("Main", "onBackPressed -\n" +
                " isNimbusKeyboardInstalled " + isKeyboardAppInstalled + "\n" +
                " isMainFeatureLw " + isMainFeatureLw + "\n" +
                " isSetKeyboardClicked " + isSetKeyboardClicked + "\n" +
                " isGetKeyboardClicked " + isGetKeyboardClicked + "\n" +
                " isSetWallpaperClicked " + isSetWallpaperClicked + "\n" +
                " isApplyWallpaperClicked " + isApplyWallpaperClicked + "\n");

        boolean exitRemindersEnabled = SplitVariant.current().exitRemindersEnabled;
        if (!exitRemindersEnabled) {
            if (isKeyboardAppInstalled) {
                exitApp();
                return;
            }

            showExitDialog();
            return;
        }

        // Wallpaper-first order: set the wallpaper, apply it, set the keyboard, install a keyboard
        // app. Example: wallpaper set and applied but keyboard not set gives case "3".
        if (isMainFeatureLw) {
            if (!isSetWallpaperClicked) {
                showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "1", true);
            } else if (isSetWallpaperClicked && !isApplyWallpaperClicked) {
                showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "2", true);
            } else if (isSetWallpaperClicked && isApplyWallpaperClicked && !isSetKeyboardClicked) {
                showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DETAIL, "3", true);
            } else if (isSetWallpaperClicked && isApplyWallpaperClicked && isSetKeyboardClicked && !isKeyboardAppInstalled) {
                showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "5", true);
            } else {
                exitApp();
            }
        } else {
            // Keyboard-first order with two paths. Without the get-keyboard tap, an installed
            // keyboard app leads on to the wallpaper steps (cases 8 and 9). With that tap, the
            // wallpaper steps follow directly (cases 10 and 11). Example: keyboard set, not
            // fetched and no app installed gives case "7".
            if (!isSetKeyboardClicked) {
                showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DETAIL, "6", true);
            } else if (isSetKeyboardClicked && !isGetKeyboardClicked && !isKeyboardAppInstalled) {
                showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "7", true);
            } else if (isSetKeyboardClicked && !isGetKeyboardClicked && isKeyboardAppInstalled && !isSetWallpaperClicked) {
                showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "8", true);
            } else if (isSetKeyboardClicked && !isGetKeyboardClicked && isKeyboardAppInstalled && isSetWallpaperClicked && !isApplyWallpaperClicked) {
                showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "9", true);
            } else if (isSetKeyboardClicked && isGetKeyboardClicked && !isSetWallpaperClicked) {
                showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "10", true);
            } else if (isSetKeyboardClicked && isGetKeyboardClicked && isSetWallpaperClicked && !isApplyWallpaperClicked) {
                showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "11", true);
            } else {
                exitApp();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the subjects come before the app link fetch, both ad placeholders
        // come before any reader, and the bus is registered before initGdprConsent, whose dialog
        // answer arrives as a bus event.
        super.onCreate(savedInstanceState);
        // The subjects are created before the deferred app link fetch below is started. That
        // callback reaches processDeepLink, which pushes into deepLinkSubject.
        deepLinkSubject = PublishSubject.create();
        configSubject = BehaviorSubject.create();
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> processDeepLink(appLinkData));
        InstalledAppRepository.get().setContext(this);
        InstalledAppRepository.get().fetchInstalledApps("app onCreate()");
        StatsHelper.init(this);
        // Resets the startup counter on every creation.
        AppSettings.setStartupCounter(this, 0);
        setContentView(R.layout.main_release);
        // The loading loop uses this to stop waiting for ads after a recreation.
        hasSavedState = savedInstanceState != null;
        callScreenContainer = findViewById(R.id.animatedCallScreen);
        callScreenContainer.setOnClickListener(callScreenClickListener);
        csaButton = findViewById(R.id.btn_csa);
        csaButton.setOnClickListener(callScreenClickListener);
        csaButton.setVisibility(View.GONE);
        // The rating notification fires once, 600000 ms (10 minutes) after onCreate, on the
        // Timer's own thread rather than the main thread, unless onDestroy cancels it first.
        ratingNotificationTimer.schedule(ratingNotificationTask, 600000L);
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        mainViewModel.getLoading().observe(this, loadingObserver);
        mainViewModel.getNextAction().observe(this, nextActionObserver);
        mainViewModel.getNativeAd().observe(this, nativeAdObserver);
        mainViewModel.init();
        rewardsViewModel = ViewModelProviders.of(this).get(RewardsViewModel.class);
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.GAnalytics));
        analyticsTracker.enableExceptionReporting(true);
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.enableAutoActivityTracking(true);
        callScreenController = new CallScreenHelper(this);
        // Runs when the server config is ready. It stores the CDN and feeds configSubject. The
        // stored live wallpaper list and reward items are seeded only when none are stored yet,
        // and each reward item starts locked, unclaimed, not downloaded and not applied.
        ConfigManager.get().onAvailableRequest(this, response -> {
            Log.d("Main", "onAvailableRequest " + response);
            ServerSettings.setCdn(this, response.cdn);
            configSubject.onNext(response);
            if (response.hasMoreLivewallpapers()) {
                List<AppAttrib> moreLiveWallpapers = AppSettings.getMoreLiveWallpapers(this);
                if (moreLiveWallpapers == null || moreLiveWallpapers.size() <= 0) {
                    AppSettings.setMoreLiveWallpapers(this, response.more_lw);
                }
                List<RewardItem> rewardItems = AppSettings.getRewardItems(this);
                if (rewardItems == null || rewardItems.size() <= 0) {
                    List<RewardItem> items = new ArrayList<>();
                    for (AppAttrib attrib : response.more_lw) {
                        RewardItem.Builder builder = RewardItem.builder();
                        builder.app(attrib);
                        builder.unlocked(false);
                        builder.claimed(false);
                        builder.downloaded(false);
                        builder.applied(false);
                        items.add(builder.build());
                    }
                    AppSettings.setRewardItems(this, items);
                }
            }
            try {
                // onStartupComplete runs here only when the loading screen is missing or hidden.
                // Otherwise hideStartLoading calls it later.
                View loadingScreen = findViewById(R.id.loadingScreen);
                if (loadingScreen == null || loadingScreen.getVisibility() != View.VISIBLE) {
                    onStartupComplete();
                }
            } catch (Exception e) {
                Log.e("Main", "onAvailableRequest", e);
            }
            if (response.hasPairedCSA()) {
                CallScreenPrefs.applyPairedCallScreen(this);
            }
        });
        initStub();
        // The period is TimeUnit.DAYS.toMillis(1000L), which is 86400000000 ms. Once due, the gate
        // restarts at once.
        oneDayAfterTimer = new TimedGate(this, "one_day_after", TimeUnit.DAYS.toMillis(1000L));
        if (oneDayAfterTimer.isDue()) {
            oneDayAfterTimer.restart();
        }
        // Placeholders: an empty native ad and the EMPTY interstitial keep both fields non-null
        // for the loading loop and onResume.
        fullscreenAd = new NativeFullscreenAd(this, "", "", false);
        startupInterstitialAd = InterstitialAd.EMPTY;
        // Updated at each lifecycle step. The loading thread's posted callback and the consent
        // listener read it to decide whether to act now or wait.
        AppState.get().activityState = AppState.ActivityState.Created;
        bindViews();
        // The consent answer and the reminders' exit arrive on the bus.
        EventBus.getInstance().register(this);
        initGdprConsent();
        showNotificationsIfNeeded();
        showLoadingOverlay();
        splitInstallManager = SplitInstallManagerFactory.create(this);
        splitInstallManager.registerListener(moduleInstallListener);
        // Theme preparation starts only when the keyboard theme or the wallpaper is not ready.
        if (!mainViewModel.isKeyboardThemeReady() || !mainViewModel.isWallpaperReady()) {
            mainViewModel.prepareThemes();
        }
        String themeColor = AppSettings.getThemeColor(this);
        // Because of short-circuit evaluation, the count is incremented only for a real color. The
        // test event goes out while the returned count is at most 3.
        if (StringUtils.isNotEmpty(themeColor) && !"nocolor".equals(themeColor)
                && AppSettings.incrementColorLaunchCount(this) <= 3) {
            sendTestDeeplinkEvent();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending rating notification and the hint loop, and undoes the listener and
        // bus registrations made in onCreate.
        AppState.get().activityState = AppState.ActivityState.Destroyed;
        ratingNotificationTimer.cancel();
        cancelHintAnimation();
        splitInstallManager.unregisterListener(moduleInstallListener);
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onExitAppEvent(ExitAppEvent event) {
        exitApp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the extra checks and fetchDeepLink see the new launch data on
        // the next resume.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState.get().activityState = AppState.ActivityState.Paused;

        // Disposes compositeDisposable on every pause when it exists.
        disposeCompositeDisposable();
    }

    @Subscribe
    public void onReceiveGdprConsentEvent(ConsentHelper.ConsentChange event) {
        // A null event counts as refusal. Either answer continues startup through
        // initRemoteConfig.
        boolean accepted = event != null && event.accepted;
        ConsentHelper.setConsentGiven(this, accepted);
        initRemoteConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Main", "onResume");
        AppState.get().activityState = AppState.ActivityState.Resumed;

        // Subscribes before fetchDeepLink, because processDeepLink pushes into a PublishSubject
        // and a link found now only reaches existing subscribers.
        subscribeDeepLinkStream();

        fetchDeepLink();

        DailyReceiver.schedule(this);

        if (consentDialogPending) {
            consentDialogPending = false;
            gdprConsentManager.showConsentDialog(getSupportFragmentManager());
        }

        if (pendingInterstitialShow) {
            pendingInterstitialShow = false;

            // A held-back ad is shown only if ready. With none ready, startupAdShown is set so the
            // block below finishes startup on this same resume.
            if (fullscreenAd.isReady()) {
                fullscreenAd.show();
            } else if (startupInterstitialAd.isLoaded()) {
                startupInterstitialAd.show();
            } else {
                startupAdShown = true;
            }
        }

        if (startupAdShown) {
            // The overlay and reward paths leave the flag set, so the next resume repeats this
            // decision. Only the main-screen path clears it.
            if (showOverlayPermissionIfNeeded()) {
                askForDrawPermissionIfNeeded();
                startupAdShown = true;
                return;
            }

            if (hasRewardExtra()) {
                processRewardPopupIntent();
                startupAdShown = true;
                return;
            }

            startupAdShown = false;
            hideStartLoading();
            showMainScreen();
        }

        enableButtons();

        updateRewardBadgeVisibility();

        if (wallpaperSetResult) {
            wallpaperSetResult = false;
            Toast.makeText(this, R.string.wallpaper_set_success, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SessionTracker.onStart(this);

        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStart(this);
        }

        // On every start, subscribes to reward UI states that are not yet handled. A state asking
        // for the popup is marked handled and refreshes the badge.
        rewardsViewModel.getUiStateStream()
                .filter(uiState -> !uiState.handled)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(uiState -> {
                    boolean shouldShowPopup = uiState.showPopup;
                    if (shouldShowPopup) {
                        uiState.handled = true;
                        updateRewardBadgeVisibility();
                    }
                }, e -> Log.e("Main", "getUiStateStream", e));

        // With ads removed, the native ad observer is detached and its container emptied and
        // hidden.
        if (AppSettings.areAdsRemoved(this)) {
            mainViewModel.getNativeAd().removeObserver(nativeAdObserver);

            if (nativeAdButtonContainer != null) {
                nativeAdButtonContainer.removeAllViews();
                nativeAdButtonContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        callScreenController.prepare(CallScreenPrefs.getSelectedCallScreen(this));
    }

    @Override
    public void onStop() {
        SessionTracker.onStop(this);

        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStop();
        }

        // Released on every stop. onRestart prepares it again.
        if (callScreenController != null) {
            callScreenController.release();
        }

        super.onStop();
    }

    /**
     * Empty hook, called from the config callback and from hideStartLoading. Each call site wraps
     * it in a catch.
     */
    public void onStartupComplete() {
    }

    /**
     * Posting this on the bus makes the activity leave through exitApp.
     */
    public static class ExitAppEvent {}

    public static void openKeyboardDownloadPage(Context context) {
        // A stored short code replaces the default keyboard store URL before the encoded referrer
        // is appended.
        String marketUrl = AppConstants.keyboardMarketUrl;
        String shortCode = AppSettings.getKeyboardShortCode(context);
        if (StringUtils.isNotEmpty(shortCode)) {
            marketUrl = AppConstants.marketUrlPrefix + shortCode;
        }
        marketUrl += "&referrer=utm_source%3D" + ThemeUtils.getAppPackageName()
                + "%26utm_medium%3Dkbt_dialog"
                + "%26utm_term%3Ddownload%252Bnimbus%252Bkeyboard"
                + "%26shortName%3D" + ThemeUtils.getShortName();
        openUrl(context, marketUrl);
    }

    public static void openLiveWallpaperPage(Context context) {
        // Uses the saved config's paired live wallpaper short name, or an empty string. If the
        // live wallpaper app is installed, its detail screen opens; otherwise its store page
        // opens, and nothing happens when no activity can handle that.
        ConfigResponse configResponse = ConfigResponse.load(context);
        String lwShortName = "";
        if (!configResponse.isEmpty() && configResponse.hasPairedLW()) {
            lwShortName = configResponse.pairedLW.shortname;
        }

        if (MainActivity.isPackageInstalled(context, AppConstants.livewallpaperPackage)) {
            MainActivity.openLiveWallpaperApp(context, "detail", lwShortName);
        } else {
            String marketUrl = AppConstants.livewallpaperMarketUrl + "&referrer=utm_source%3D" + ThemeUtils.getAppPackageName() + "%26utm_medium%3Dkbt_setLWButton%26shortName%3D" + lwShortName;
            Uri uri = Uri.parse(marketUrl);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(marketIntent);
            }
        }
    }

    public static void openPremiumAppMarket(Context context) {
        String ref = ThemeUtils.getAppPackageName();
        String marketUrl = "market://details?id=" + ThemeUtils.getPremiumAppName(context)
                + "&referrer=utm_source%3D" + ref
                + "%26utm_medium%3Dkbt_premium"
                + "%26utm_term%3Dfree%252Bpremium%252Bkeyboard";
        openUrl(context, marketUrl);
    }

    /**
     * Static, so it needs only a context. Each button logs its own action with a fresh logger.
     */
    private static void showRateAppDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.rateapp)
                .setMessage(R.string.ifyoulike);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                openUrl(context, "market://details?id=" + ThemeUtils.getAppPackageName());
                Bundle params = new Bundle();
                params.putString("action", "rate_theme_ok");
                AppEventsLogger.newLogger(context).logEvent("buttonClick", params);
            }
        });
        builder.setNegativeButton(R.string.nothanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
                Bundle params = new Bundle();
                params.putString("action", "rate_theme_cancel");
                AppEventsLogger.newLogger(context).logEvent("buttonClick", params);
            }
        });
        builder.create().show();
    }

    public static void shareWallpaperThumbnail(Context context) {
        // Writes the bundled thumbnail as a quality-100 JPEG named after the theme into the app's
        // external files directory. It then offers the file through the FileProvider authority,
        // the package name plus ".provider", with read permission granted on the content URI.
        File imagePath = new File(context.getExternalFilesDir(null), ThemeUtils.getShortName() + ".jpg");
        Bitmap thumbImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_thumb);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.w("ExternalStorage", "Error writing " + imagePath, e);
        }

        Uri bmpUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imagePath);

        Intent selectorIntent = new Intent();
        selectorIntent.setAction(Intent.ACTION_ATTACH_DATA);
        selectorIntent.setDataAndType(bmpUri, "image/jpeg");
        selectorIntent.putExtra("mimeType", "image/jpeg");
        selectorIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(selectorIntent, "Select service");
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    /**
     * Skipped when the ads state suppresses it. The pending flag is cleared before the settings
     * screen opens, so the request is made once, and the watcher starts 700 ms later. Returning
     * true tells the caller to stop the startup flow there.
     */
    private boolean showOverlayPermissionIfNeeded() {
        if (AdsState.get().suppressOverlayRequest) {
            return false;
        }
        boolean requestOverlayPermission = !OverlayPermissionUtil.canDrawOverlays(this)
                && CallScreenPrefs.isOverlayPermissionRequestPending(this);
        if (requestOverlayPermission) {
            CallScreenPrefs.setOverlayPermissionRequestPending(this, false);

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 9797);

            uiHandler.postDelayed(() -> OverlayPermissionUtil.startPermissionWatcher(MainActivity.this), 700);
            return true;
        }
        return false;
    }

    private void askForDrawPermissionIfNeeded() {
        // A deferred check lets each resubscription read the permission again. When
        // waitForPermission emits, the activity restarts, and the subscription lasts until
        // ON_DESTROY instead of ending at pause.
        Observable<Boolean> observable = Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() {
                return Observable.just(OverlayPermissionUtil.canDrawOverlays(MainActivity.this));
            }
        });
        OverlayPermissionUtil.waitForPermission(observable)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(b -> {
                    restartActivity();
                }, e -> Log.e("Main", "askForDrawPermissionIfNeeded", e), () -> {});
    }

    private void finishSplashProgress() {
        // Called from the loading thread. The flag switches the update listener to mirroring, and
        // setProgress is posted to the main thread.
        if (splashProgressAnimation == null) {
            return;
        }

        splashFinishRequested = true;
        uiHandler.post(() -> splashProgressAnimation.setProgress(1.0f));
        updateProgressPercent(100);
    }

    private void updateProgressPercent(int percent) {
        // Clamps to the range 0 to 100: 112 becomes 100 and -3 becomes 0. The text is posted
        // because the loading thread is among the callers.
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }

        int value = percent;
        uiHandler.post(() -> splashProgressText.setText(value + "%"));
    }

    public void hideStartLoading() {
        // Hides the overlay, the splash and the loading screen, then calls onStartupComplete. The
        // null check covers a layout without a loading screen.
        loadingOverlay.setVisibility(View.GONE);
        hideSplashAnimations();
        View loadingScreen = findViewById(R.id.loadingScreen);
        if (loadingScreen != null) {
            loadingScreen.setVisibility(View.GONE);
        }
        Log.d("Main", "hideStartLoading ");
        try {
            onStartupComplete();
        } catch (Exception e) {
            Log.e("Main", "hideStartLoading", e);
        }
    }

    public void showRatingNotification() {
        // Runs on the Timer thread. It shows only while the preference is empty and the keyboard
        // package is installed, then stores "1", so every later run skips it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String has_shown = prefs.getString("rating_notification", "");
        if (has_shown.equals("") && isPackageInstalled(this, AppConstants.keyboardPackage)) {
            NotificationCompat.Builder notification = new NotificationCompat.Builder(
                    this);
            notification.setSmallIcon(R.drawable.ic_stat_default);
            notification.setColor(getResources().getColor(R.color.w_color));
            notification.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon));
            notification.setAutoCancel(true);
            notification.setContentTitle(getString(R.string.noti_rate_title));
            notification.setContentText(getString(R.string.noti_rate_second_half));
            Intent rate = new Intent(Intent.ACTION_VIEW);
            rate.setData(Uri.parse("market://details?id=" + ThemeUtils.getAppPackageName()));
            PendingIntent ratePI = PendingIntent.getActivity(this, 0, rate,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setContentIntent(ratePI);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(12345, notification.build());
            prefs.edit().putString("rating_notification", "1").apply();
        }
    }

    public void showLoadingOverlay() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    public void showMainScreen() {
        // Builds the ready home screen: it starts call screen setup and reminders, records whether
        // the saved config has a live wallpaper, wires the buttons, applies remote flags to the ad
        // logo, best-theme slot and third slot, and marks the main screen shown. Only then does it
        // handle the intent extras and the reward badge.
        initCallScreen();
        LocalNotifier.scheduleReminders(this);

        ConfigResponse configResponse = ConfigResponse.load(this);
        if (!configResponse.isEmpty() && configResponse.hasLiveWallpaper()) {
            hasLiveWallpaper = true;
        }
        Bundle params = new Bundle();
        params.putString("Screen", "main_screen");
        getFbLogger(this).logEvent("Show_Screen", params);
        Log.d("Main", "haslive: " + hasLiveWallpaper);

        rewardBadge = findViewById(R.id.main_reward_badge);
        rewardGroup = findViewById(R.id.main_reward_group);
        rewardGroup.setOnClickListener(v -> onDailyRewardClicked());

        ImageView setKB, setWP, moreMT;
        setKB = findViewById(R.id.main_anim_setkeyboard);
        setWP = findViewById(R.id.main_anim_setwallpaper);
        moreMT = findViewById(R.id.more_themes_anim);
        Button rateTheme = findViewById(R.id.rate_theme);

        // Third slot - best app (or best theme)
        ImageView bestApp = findViewById(R.id.best_theme_anim);
        TextView bestAppText = findViewById(R.id.best_theme_text);
        // The best-app text replaces the default only when the premium app name does not contain
        // ".keyboard.theme.".
        if (configResponse.hasPremiumApp() && !configResponse.premium_app_name.contains(".keyboard.theme.")) {
            bestAppText.setText(R.string.best_app_text);
        }

        // The regular buttons are only clickable when the single view home layout is off
        boolean onlyOneView = HomeFlags.get().singleViewHome;
        if (!onlyOneView) {
            setKeyboardButton.setOnClickListener(buttonClickListener);
            setWallpaperButton.setOnClickListener(buttonClickListener);
            moreThemesButton.setOnClickListener(buttonClickListener);
            bestThemeParent.setOnClickListener(buttonClickListener);
            dailyRewardButton.setOnClickListener(buttonClickListener);
        }

        rateTheme.setOnClickListener(v -> {
            lastButtonAction = "rate_theme";
            boolean hasInternet = NetworkUtils.isNetworkAvailable(this);
            if (hasInternet) {
                sendAnalyticsEvent("button_click", "love_this_theme", ThemeUtils.getShortName());
                Bundle params1 = new Bundle();
                params1.putString("label", "love_this_theme");
                getFbLogger(MainActivity.this).logEvent("buttonClick", params1);
                showRateAppDialog(this);
            } else {
                showSimpleDialog("no_title", getString(R.string.you_need_internet), getString(R.string.text_ok));
            }
        });

        // Set ad logo visibility
        View bestThemeAdLogo = findViewById(R.id.best_theme_ad_logo);
        boolean hideAdLogo = BestThemeFlags.get().hideAdLogo;
        bestThemeAdLogo.setVisibility(hideAdLogo ? View.GONE : View.VISIBLE);
        boolean hideBestTheme = PremiumFlags.get().hideBestTheme;
        if (hideBestTheme) {
            bestThemeParent.setVisibility(View.GONE);
        } else {
            bestThemeParent.setVisibility(View.VISIBLE);
        }

        // The third slot shows either the daily reward button or more themes with its ad logo,
        // never both.
        if (RemoteFlags.get().dailyRewardEnabled) {
            moreThemesButton.setVisibility(View.GONE);
            slot3AdLogo.setVisibility(View.GONE);
            dailyRewardButton.setVisibility(View.VISIBLE);
        } else {
            moreThemesButton.setVisibility(View.VISIBLE);
            slot3AdLogo.setVisibility(View.VISIBLE);
            dailyRewardButton.setVisibility(View.GONE);
        }

        AppSettings.setMainScreenShown(this, true);

        processIntentExtras();

        updateRewardBadgeVisibility();
    }

    public void showLoadingScreen() {
        findViewById(R.id.loadingScreen).setVisibility(View.VISIBLE);
    }

    public void startAppLoading() {
        boolean hasInternet = NetworkUtils.isNetworkAvailable(this);
        // Without network the splash ends at once and the main screen shows with no ad wait.
        if (!hasInternet) {
            splashFinished = true;
            hideStartLoading();
            showMainScreen();
            return;
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                loadingSeconds = 0;
                boolean hasNotificationExtras = hasNotificationExtra();
                boolean hasRewardExtras = hasRewardExtra();
                boolean showRewardPopup = shouldShowRewardPopup();
                boolean hasSkipAd = hasSkipStartupAdExtra();

                // Wait up to ~8 sec for the ads, or stop early once they are ready or not needed
                while (loadingSeconds < 8) {
                    boolean bestAppAdReady = AdStatus.READY.equals(mainViewModel.getBestAppAdStatus());
                    boolean startupAdReady = fullscreenAd.isReady() || startupInterstitialAd.isLoaded();
                    boolean adsReady = bestAppAdReady && startupAdReady;
                    boolean skipAds = hasNotificationExtras || showRewardPopup || hasSkipAd || hasSavedState;
                    if (startupAdsInitialized && (adsReady || skipAds)) {
                        Log.d("Main", "Second: " + loadingSeconds + " AD LOADED");
                        loadingSeconds = 8;
                    }
                    loadingSeconds += 0.2f;
                    SystemClock.sleep(200);
                }

                finishSplashProgress();
                // Waits 400 ms after the bar is set to 100% before posting the decision.
                SystemClock.sleep(400);

                loadingEndTime = System.currentTimeMillis();
                logProfilingTimes();

                splashFinished = true;
                // Main-thread decision order: skip if destroyed, defer to onResume if paused, then
                // show a ready native ad, then a loaded interstitial, then the overlay permission,
                // then the reward popup, and only otherwise the main screen. Each handoff sets
                // startupAdShown so that onResume finishes startup later.
                uiHandler.post(() -> {
                            if (isDestroyed()) {
                                Log.d("Main", "startApp - Activity destroyed. Skipping.");
                                return;
                            }

                            if (AppState.get().activityState.isPaused()) {
                                Log.d("Main", "startApp - Activity paused. Skipping.");
                                pendingInterstitialShow = true;
                                return;
                            }

                            if (!mainViewModel.isBestAppAdLoaded()) {
                                mainViewModel.loadBestAppAd();
                            }

                            if (fullscreenAd.isReady()) {
                                Log.d("Main", "startupFullscreenNative.isLoaded");
                                if (fullscreenAd.show()) {
                                    startupAdShown = true;
                                    return;
                                }
                            } else {
                                Log.d("Main", "startupFullscreenNative not loaded");
                            }

                            if (startupInterstitialAd.isLoaded()) {
                                startupAdShown = true;
                                startupInterstitialAd.show();
                                return;
                            }

                            if (showOverlayPermissionIfNeeded()) {
                                askForDrawPermissionIfNeeded();
                                startupAdShown = true;
                                return;
                            }

                            // hasRewardExtras was captured when the thread began, before any later
                            // reset of the intent.
                            if (hasRewardExtras) {
                                processRewardPopupIntent();
                                startupAdShown = true;
                                return;
                            }

                            hideStartLoading();
                            showMainScreen();
                        }
                );
            }
        });
        t.start();
    }

    private void showSimpleDialog(String title, String text, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // "no_title" means no title is set.
        if (!title.equals("no_title")) {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        builder.setPositiveButton(buttonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void openUrl(Context mContext, String url) {
        Log.d("Main", "openURL " + url);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing happens when no installed activity can handle the URL.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        }
    }

    public static boolean isKeyboardAppInstalled(Context context) {
        return isPackageInstalled(context, AppConstants.keyboardPackage)
                || isPackageInstalled(context, AppConstants.animatedKeyboardPackage);
    }

    private void processNotificationsIntent(Intent intent) {
        // Logs the click first. An app_screen notification is routed by its deepLink value, and
        // only "more_themes" opens a screen. Any other notification shows the dialog when the
        // fragment manager can still commit.
        WaveNotification notification = (WaveNotification) intent.getSerializableExtra("extra_notification_data");

        AppEventsLogger logger = getFbLogger(this);
        if (logger != null) {
            Bundle params = NotificationHelper.buildEventParams("click", notification);
            logger.logEvent("Notification", params);
        } else {
            Log.d("Main", "processNimbusNotificationsIntent - fbLogger null");
            FabricLogger.logMessage("Main", "processNimbusNotificationsIntent - fbLogger null");
        }

        Bundle args = new Bundle();
        args.putSerializable("extra_notification_data", notification);

        if ("app_screen".equals(notification.actionType)) {
            // process intent for opening app screen
            final String screenName = notification.deepLink;
            final String top = "top";
            final String newer = "new";
            final String local = "local";
            final String custom = "custom_theme";
            switch (screenName) {
                case top:
                    break;
                case newer:
                    break;
                case local:
                    break;
                case custom:
                    break;
                case "more_themes":
                    Intent intent1 = new Intent(this, MoreThemesActivity.class);
                    startActivity(intent1);
                    break;
            }
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Showing a DialogFragment after state is saved throws, so the dialog is skipped in that
        // case.
        boolean skipDialog = isDestroyed() || fragmentManager.isStateSaved();
        if (skipDialog) {
            Log.d("Main", "processNotificationsIntent - activity destroyed. Skipping notification dialog.");
            FabricLogger.logMessage("Main", "processNotificationsIntent - activity destroyed. Skipping notification dialog.");
            return;
        }

        WaveNotificationDialog dialog = new WaveNotificationDialog();
        dialog.setArguments(args);
        dialog.show(fragmentManager, "WaveNotificationDialog");
    }

    public static void openKeyboardApp(Context context, String intentType) {
        // The launch intent falls back to the animated keyboard package. For "local" it adds this
        // theme's package, a random rid from 0 to 999 and a thanks toast. Any exception is logged
        // and swallowed.
        try {
            Intent launchIntent = getKeyboardAppLaunchIntent(context);
            launchIntent.putExtra("intent_type", intentType);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (intentType.equals("local")) {
                launchIntent.putExtra("theme_name", ThemeUtils.getAppPackageName());
                launchIntent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            if (intentType.equals("local")) {
                Toast.makeText(context, context.getString(R.string.thanks_continued), Toast.LENGTH_SHORT).show();
            }
            context.startActivity(launchIntent);
        } catch (Exception e) {
            FabricLogger.logException(e);
            Log.e("Main", "jumpNimbusKeyboard", e);
        }
    }

    private static Intent getKeyboardAppLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent i = pm.getLaunchIntentForPackage(AppConstants.keyboardPackage);
        if (i == null) {
            return pm.getLaunchIntentForPackage(AppConstants.animatedKeyboardPackage);
        }
        return i;
    }

    private void processLocalNotificationAction(Intent intent) {
        // Maps four local notification actions. The A variants open the wallpaper or keyboard
        // screen; the B variants show the matching reminder without exiting afterwards. Unknown
        // actions do nothing.
        String action = intent.getStringExtra("extra_local_notification_action");
        if ("action_open_set_wallpaper_screen".equals(action)) {
            sendClickFbEvent("Notification_Remind_Lw", "A");
            mainViewModel.openWallpaperScreen(false);
        } else if ("action_open_remind_lw_exit_popup".equals(action)) {
            sendClickFbEvent("Notification_Remind_Lw", "B");
            showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "B", false);
        } else if ("action_open_set_keyboard_screen".equals(action)) {
            sendClickFbEvent("Notification_Remind_Kb", "A");
            mainViewModel.openKeyboardScreen(false);
        } else if ("action_open_remind_kb_exit_popup".equals(action)) {
            sendClickFbEvent("Notification_Remind_Kb", "B");
            showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "B", false);
        }
    }

    /**
     * Uses the application context for the stored first button and for the logger. A failure is
     * logged and swallowed.
     */
    private void sendClickFbEvent(String event, String notificationCase) {
        try {
            Bundle b = new Bundle();
            b.putString("action", "click");
            b.putString("case", notificationCase);
            b.putString("type", AppSettings.getFirstButton(getApplicationContext()));
            AppEventsLogger logger = getFbLogger(getApplicationContext());
            logger.logEvent(event, b);
        } catch (Exception e) {
            Log.e("Main", "sendFbEvent", e);
            FabricLogger.logException(e);
        }
    }

    public static void applyTheme(FragmentActivity activity) {
        // An installed keyboard app opens directly. Otherwise the download reminder shows with an
        // empty case label and no exit, and the analytics event is sent even if the dialog fails
        // to show.
        boolean keyboardAppInstalled = isKeyboardAppInstalled(activity);
        if (keyboardAppInstalled) {
            openKeyboardApp(activity, "local");
            return;
        }

        // "Forgot to apply theme - keyboard"
        DialogFragment fragment = ForgotApplyKeyboardDialog.newInstance(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "", false);
        try {
            fragment.show(activity.getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            FabricLogger.logException(e);
            Log.e("Main", "applyTheme", e);
        }
        sendAnalyticsEvent("install_wave_dialog", "open", ThemeUtils.getShortName());
    }

    private AppEventsLogger getFbLogger(Context context) {
        // Cached after the first call, so the context of that first call backs every later event.
        if (fbLogger == null) {
            fbLogger = AppEventsLogger.newLogger(context);
        }
        return fbLogger;
    }

    /**
     * A found package counts as installed. Only NameNotFoundException maps to false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        android.content.pm.PackageManager pm = context.getPackageManager();
        boolean app_installed = true;
        try {
            pm.getPackageInfo(packagename,
                    android.content.pm.PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static void sendAnalyticsEvent(String category, String action, String label) {
        Tracker tracker = analyticsTracker;
        // Does nothing until onCreate has created the static tracker.
        if (tracker == null) {
            return;
        }
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        eventBuilder.setAction(action);
        eventBuilder.setLabel(label);
        tracker.send(eventBuilder.build());
    }

    public static void openLiveWallpaperApp(Context context, String screen, String shortName) {
        // Any exception is logged and swallowed. For "detail" it also passes the short name and a
        // random rid from 0 to 999.
        try {
            PackageManager pm = context.getPackageManager();
            Intent launch = pm.getLaunchIntentForPackage(AppConstants.livewallpaperPackage);
            launch.putExtra("appScreen", screen);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (screen.equals("detail")) {
                launch.putExtra("shortName", shortName);
                launch.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            context.startActivity(launch);
        } catch (Exception e) {
            Log.e("Main", "jumpNIMBUSLW", e);
        }
    }

    private void displayAdmobNative(NativeAd ad) {
        Log.d("Main", "displayAdmobNative");
        AdmobNativeViewBuilder viewBuilder = new AdmobNativeViewBuilder(this);
        View nativeView;
        ViewGroup container;

        // The flag chooses a compact icon layout in the button container, hiding the max-height
        // view, or a full content layout in the main native slot.
        boolean plusIconLayout = BestThemeFlags.get().plusIconLayout;
        if (plusIconLayout) {
            findViewById(R.id.main_native_max_height).setVisibility(View.GONE);
            container = nativeAdButtonContainer;
            nativeView = viewBuilder.buildIconView(ad, R.layout.admob_native_home_plus_icon);
        } else {
            nativeView = viewBuilder.buildView(ad, R.layout.admob_customization_native_content, R.layout.admob_customization_native_app_install);
            container = findViewById(R.id.main_native_ad);
        }
        container.addView(nativeView);
    }

    /**
     * Each analytics service is called in its own try, so one failing does not stop the others.
     */
    private void onWallpaperSelected(String shortName) {
        Bundle params = new Bundle();
        params.putString("shortName", shortName);
        params.putString("screen", "popup_exit");
        try {
            AppEventsLogger logger = getFbLogger(this);
            logger.logEvent("WallpaperSet", params);
        } catch (Exception e) {
            Log.e("Main", "onWallpaperSelected", e);
            FabricLogger.logException(e);
        }
        try {
            FirebaseAnalytics.getInstance(this).logEvent("WallpaperSet", params);
        } catch (Exception e) {
            Log.e("Main", "onWallpaperSelected", e);
            FabricLogger.logException(e);
        }
        try {
            Map<String, String> params2 = new HashMap<>();
            params2.put("shortName", shortName);
            params2.put("screen", "popup_exit");
            FlurryAgent.logEvent("WallpaperSet", params2);
        } catch (Exception e) {
            Log.e("Main", "onWallpaperSelected", e);
            FabricLogger.logException(e);
        }
    }

    /**
     * Passes the current wallpaper theme together with the next screen, the case label and whether
     * to exit afterwards.
     */
    private void showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen nextScreen, String case_name, boolean exit_after) {
        String curWallpaperTheme = AppSettings.getCurrentWallpaperTheme(this);
        DialogFragment fragment = ForgotApplyWallpaperDialog.newInstance(curWallpaperTheme, nextScreen, exit_after, case_name);
        fragment.show(getSupportFragmentManager(), "ForgotApplyWallpaper");
    }

    private void showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen nextScreen, String case_name, boolean exit_after) {
        // "Forgot to apply theme - keyboard"
        DialogFragment fragment = ForgotApplyKeyboardDialog.newInstance(nextScreen, case_name, exit_after);
        // A commit after state is saved throws IllegalStateException, which is logged and dropped.
        try {
            fragment.show(getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            FabricLogger.logException(e);
            Log.e("Main", "showApplyThemeReminder", e);
        }
    }

    /**
     * Clears the intent first so the extra checks do not act on this launch again. It then stores
     * the link's settings, logs events, URL-encodes any referrer ad id, and pushes into
     * deepLinkSubject, which feeds the auto-download check.
     */
    private void processDeepLink(AppLinkData appLinkData) {
        try {
            if (appLinkData == null) {
                Log.w("Main", "processDeepLink - Empty data. Skipping.");
                return;
            }

            Log.d("Main", "processDeepLink");

            setIntent(null);

            Uri uri = appLinkData.getTargetUri();
            String keyboardApp = uri.getQueryParameter("keyboardapp");

            AppSettings.setKeyboardApp(this, keyboardApp);

            String firstButton = uri.getQueryParameter("firstbutton");
            AppSettings.setFirstButton(this, firstButton);
            AppSettings.setMainFeature(this, uri.getQueryParameter("mainfeature"));
            String color = uri.getQueryParameter("color");
            AppSettings.setThemeColor(this, color);

            // A real color sends the test event and bumps the launch count, which onCreate
            // compares with 3.
            boolean hasThemeColor = StringUtils.isNotEmpty(color) && !"nocolor".equals(color);
            if (hasThemeColor) {
                sendTestDeeplinkEvent();
                AppSettings.incrementColorLaunchCount(this);
            }

            Bundle params1 = new Bundle();
            params1.putString("label", "lw");
            getFbLogger(this).logEvent("Main_Feature_Set", params1);
            FirebaseAnalytics.getInstance(this).setUserProperty("Ad_Type_KB_or_LW", firstButton);

            if (StringUtils.isNotEmpty(keyboardApp)) {
                Bundle params = new Bundle();
                params.putString("label", "keyboardapp");
                params.putString("App_Name", keyboardApp);
                getFbLogger(this).logEvent("FB_Deep_Link", params);
            }

            referrerAdId = uri.getQueryParameter("referrerfbad");
            if (StringUtils.isNotEmpty(referrerAdId)) {
                try {
                    // Form-encoded as UTF-8, so for example a space becomes a plus sign.
                    referrerAdId = URLEncoder.encode(referrerAdId, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            deepLinkSubject.onNext(AppLinkHolder.create(appLinkData));
        } catch (Exception e) {
            FabricLogger.logException(new Exception("Deeplink error", e));
        }
    }

    private void sendFbEvent(String event, String action) {
        try {
            Bundle b = new Bundle();
            b.putString("action", action);
            AppEventsLogger logger = getFbLogger(this);
            logger.logEvent(event, b);
        } catch (Exception e) {
            Log.e("Main", "sendFbEvent", e);
            FabricLogger.logException(e);
        }
    }

    private RewardManager getRewardManager(Context context) {
        // Created once and reused, bound to the first context passed in.
        if (rewardManager == null) {
            rewardManager = new RewardManager(context);
        }
        return rewardManager;
    }

    private void initGdprConsent() {
        // A stored policy acceptance skips consent. Otherwise the listener records the end time
        // and shows the dialog only for an unknown status in the EEA or an unknown location,
        // deferring it to onResume when the activity is not resumed or its state is saved. Every
        // other outcome, including failure, goes to initRemoteConfig.
        boolean policyAccepted = ConsentHelper.isPolicyAccepted(this);
        if (policyAccepted) {
            initRemoteConfig();
            return;
        }

        gdprConsentManager = new ConsentHelper(this);
        consentListener = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                gdprEndTime = System.currentTimeMillis();
                boolean showConsentDialog = consentStatus == ConsentStatus.UNKNOWN
                        && ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown();
                if (showConsentDialog) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    boolean canShowDialog = AppState.get().activityState.isResumed() && fragmentManager != null && !fragmentManager.isStateSaved();
                    if (canShowDialog) {
                        gdprConsentManager.showConsentDialog(getSupportFragmentManager());
                    } else {
                        consentDialogPending = true;
                    }
                } else {
                    initRemoteConfig();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                gdprEndTime = System.currentTimeMillis();
                initRemoteConfig();
            }
        };
        gdprStartTime = System.currentTimeMillis();
        gdprConsentManager.requestConsentInfo(consentListener);
    }

    /**
     * Loops an AnimatorSet by starting it again each time it ends, unless it was cancelled.
     * Android calls onAnimationEnd after onAnimationCancel, so the flag is what stops the restart.
     */
    private static class AnimatorRestartListener extends AnimatorListenerAdapter {

        private AnimatorSet animatorSet;
        boolean cancelled = false;

        public AnimatorRestartListener(AnimatorSet animatorSet) {
            this.animatorSet = animatorSet;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
            // Removing itself also stops further callbacks from this set.
            animatorSet.removeListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                animatorSet.start();
            }
        }
    }
}
