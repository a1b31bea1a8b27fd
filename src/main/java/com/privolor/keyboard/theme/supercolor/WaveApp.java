/*
 * Sets up app-wide SDKs and runs a repeating check that may post one local notification nudging
 * the user to apply a wallpaper or a keyboard. A main-looper Handler reruns the check every
 * CHECK_NOTIFY_PERIOD_MILLIS, and LocalNotifier can also trigger it through checkReminders.
 * notifyRemindApply reads click flags from WaveSettings and the current SplitVariant, tries the
 * preferred feature first and falls back to the other one when the first posts nothing. Each
 * posted reminder is logged as a Facebook App Event through a lazily created logger, and activity
 * pause and resume are forwarded to Adjust.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.core.FlurryAnalyticsHelper;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.keyboard.theme.supercolor.split.SplitVariant;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.FabricLogger;
import com.privolor.livewallpaper.theme.billing.BillingClientLifecycle;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Application entry point on a multidex base. onCreate registers the lifecycle callbacks, then
 * starts Crashlytics (conditionally), Facebook, Firebase, Picasso, Flurry and Adjust, in that order, and
 * schedules the reminder check.
 */
public class WaveApp extends MultiDexApplication implements LocalNotifier.ReminderCheck {
    /**
     * Sixty seconds, or 60000 ms; it is both the delay before the first check and the gap between
     * later checks.
     */
    private final static long CHECK_NOTIFY_PERIOD_MILLIS = TimeUnit.SECONDS.toMillis(60);
    /**
     * Built in the constructor and registered in onCreate; only the paused and resumed callbacks
     * do anything.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Null until the first reminder event, when getFbLogger creates it and reuses it afterwards.
     */
    private AppEventsLogger fbLogger;
    /**
     * Created in onCreate; the reminder runnable dereferences it to reschedule itself, so the
     * runnable must not run before onCreate.
     */
    private Handler handler;
    /**
     * Checks for a reminder to post, then runs again after CHECK_NOTIFY_PERIOD_MILLIS.
     */
    private Runnable notifyRemindApplyRunnable;

    public WaveApp() {
        super();

        // Each run posts the next one, so after onCreate the check repeats every 60 s for as long
        // as the process lives.
        notifyRemindApplyRunnable = () -> {
            notifyRemindApply();
            handler.postDelayed(notifyRemindApplyRunnable, CHECK_NOTIFY_PERIOD_MILLIS);
        };

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Adjust tracks sessions from these pause and resume calls, made for every
                // activity in the app.
                Adjust.onPause();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Called after super.attachBaseContext so the base context exists when SplitCompat makes
        // split-delivered code and resources reachable.
        SplitCompat.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Bound to the main looper, so every periodic reminder check runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        // The first check waits a full period instead of running during startup.
        handler.postDelayed(notifyRemindApplyRunnable, CHECK_NOTIFY_PERIOD_MILLIS);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Crashlytics may not start at all (see initFabric), so crash reporting can be absent for
        // the calls that follow.
        initFabric();
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
        // Picasso starts through its manifest provider, which is started here in code.
        new PicassoProvider().attachInfo(this, null);

        FlurryAnalyticsHelper.initialize(this);
        initAdjust();
    }

    private void initAdjust() {
        // The API key comes from string resources, and the environment is fixed to "production".
        AdjustConfig config = new AdjustConfig(this,
                getString(R.string.adjust_api_key),
                "production");
        Adjust.onCreate(config);
    }

    /**
     * The reminder alarm's check (LocalNotifier).
     */
    @Override
    public void checkReminders() {
        // Runs the same rules as the timer, so a reminder posted by either path is subject to the
        // same shown flag.
        notifyRemindApply();
    }

    private void notifyRemindApply() {
        Context context = this.getApplicationContext();

        // While this flag is set, every check stops here, whichever path triggered it.
        if (WaveSettings.isRemindNotificationShown(context)) {
            // Already notified.
            Log.d("WaveApp", "notifyRemindApplyWallpaper - Notification shown. Skipping.");
            return;
        }

        // Without selected content there is nothing to remind about, so neither reminder is tried.
        if (!WaveSettings.hasSelectedContent(context)) {
            return;
        }

        // Decides the order only: true tries wallpaper first, false tries keyboard first; the
        // other one is the fallback.
        final boolean preferWallpaper = WaveSettings.isMainFeatureLw(context);
        SplitVariant split = SplitVariant.current();

        // Example: preferWallpaper is true and the split has no wallpaper reminder, so
        // notifyRemindApplyWallpaper returns false and the keyboard reminder is tried instead.
        if (preferWallpaper) {
            if (!notifyRemindApplyWallpaper(split)) {
                notifyRemindApplyKeyboard(split);
            }
        } else {
            // Notify for keyboard as user was more interested in keyboard than wallpaper
            if (!notifyRemindApplyKeyboard(split)) {
                notifyRemindApplyWallpaper(split);
            }
        }
    }

    private boolean notifyRemindApplyKeyboard(SplitVariant split) {
        // Returning false lets the caller fall back to the wallpaper reminder.
        if (!split.hasKeyboardReminder) {
            return false;
        }

        Context context = getApplicationContext();

        boolean isKeyboardInstalled = MainActivity.isKeyboardAppInstalled(this);

        boolean isSetKeyboardClicked = WaveSettings.isSetKeyboardClicked(context);
        boolean isGetKeyboardClicked = WaveSettings.isGetKeyboardClicked(context);

        Log.d("WaveApp", "notifyRemindApplyWallpaper - isSetKeyboardClicked " + isSetKeyboardClicked +
                " isGetKeyboardClicked " + isGetKeyboardClicked);

        // Order is important
        boolean showSetKeyboardCase = (!isSetKeyboardClicked) && !isKeyboardInstalled;
        // Case A needs Set not clicked and case B needs it clicked, so at most one holds; when the
        // keyboard app is installed both are false and nothing is posted.
        boolean showRemindExitCase = isSetKeyboardClicked && !isKeyboardInstalled;

        String action = "";
        String notificationCase = "";

        // The action string goes to the notification, and the letter A or B goes to the Facebook
        // event.
        if (showSetKeyboardCase) {
            action = "action_open_set_keyboard_screen";
            notificationCase = "A";

        } else if (showRemindExitCase) {
            action = "action_open_remind_kb_exit_popup";
            notificationCase = "B";
        }

        // True only when a notification was posted, which stops the caller from also posting the
        // wallpaper reminder.
        if (showSetKeyboardCase || showRemindExitCase) {
            LocalNotifier.showRemindKeyboardNotification(getApplicationContext(), action);
            sendFbEvent("Notification_Remind_Kb", notificationCase);
            return true;
        }

        return false;
    }

    private boolean notifyRemindApplyWallpaper(SplitVariant split) {
        // Variants without a wallpaper reminder return false, so the caller can fall back to the
        // keyboard reminder.
        if (!split.hasWallpaperReminder) {
            Log.d("WaveApp", "notifyRemindApplyWallpaper - Split variant " + split.name +
                    " does not have notification reminder. Skipping.");
            return false;
        }

        Context context = this.getApplicationContext();

        boolean isSetWallpaperClicked = WaveSettings.isSetWallpaperClicked(context);
        boolean isApplyWallpaperClicked = WaveSettings.isApplyWallpaperClicked(context);
        boolean isPopupExitApplyLwClicked = WaveSettings.isPopupExitApplyLwClicked(context);

        Log.d("WaveApp", "notifyRemindApplyWallpaper - isSetWallpaperClicked " + isSetWallpaperClicked +
                " isApplyWallpaperClicked " + isApplyWallpaperClicked +
                " isPopupExitApplyLwClicked " + isPopupExitApplyLwClicked);

        // Order is important
        boolean showSetWallpaperCase = (!isSetWallpaperClicked) && !isPopupExitApplyLwClicked;
        // Any click on the exit popup blocks both cases. Example: Set clicked, Apply not clicked,
        // popup not clicked gives case B; Set and Apply both clicked gives no case.
        boolean showRemindLwCase = isSetWallpaperClicked && !isApplyWallpaperClicked && !isPopupExitApplyLwClicked;

        String action = "";
        String notificationCase = "";

        if (showSetWallpaperCase) {
            action = "action_open_set_wallpaper_screen";
            notificationCase = "A";

        } else if (showRemindLwCase) {
            action = "action_open_remind_lw_exit_popup";
            notificationCase = "B";
        }

        // Returns true only when a notification was posted, which suppresses the keyboard
        // fallback.
        if (showSetWallpaperCase || showRemindLwCase) {
            LocalNotifier.showRemindWallpaperNotification(getApplicationContext(), action);
            sendFbEvent("Notification_Remind_Lw", notificationCase);
            return true;
        }

        return false;
    }

    /**
     * Every reminder event carries action "show", the case letter and the first-button value.
     * Exceptions are caught and logged, so an analytics failure never breaks the reminder check.
     */
    private void sendFbEvent(String event, String notificationCase) {
        try {
            Bundle params = new Bundle();
            params.putString("action", "show");
            params.putString("case", notificationCase);
            params.putString("type", WaveSettings.getFirstButton(getApplicationContext()));
            getFbLogger(getApplicationContext()).logEvent(event, params);
        } catch (Exception e) {
            Log.e("WaveApp", "sendFbEvent", e);
            FabricLogger.logException(e);
        }
    }

    /**
     * Lazily creates the logger from the given context on the first call and returns the same
     * instance afterwards.
     */
    private AppEventsLogger getFbLogger(Context context) {
        if (fbLogger == null) {
            fbLogger= AppEventsLogger.newLogger(context);
        }
        return fbLogger;
    }

    /**
     * Delegates to BillingClientLifecycle.getInstance, passing this application on every call.
     */
    public BillingClientLifecycle getBillingLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }

    private void initFabric() {
        // Crashlytics starts only when AppConstants.appPackages contains this exact package name;
        // otherwise Fabric is not set up here.
        if (Arrays.asList(AppConstants.appPackages).contains("com.privolor.diamond.live.wallpaper")) {
            Fabric.with(this, new Crashlytics());
        }
    }
}
