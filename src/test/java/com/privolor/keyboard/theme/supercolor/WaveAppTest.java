/*
 * Checks the WaveApp application class: the SDKs it starts, the remote-config defaults its flag
 * classes read, and the reminder notification posted a minute after launch. Reminder tests change
 * WaveSettings and then call reminderAfterAMinute, which moves the main looper on by 61 seconds
 * and reads the action of the first posted notification. clearReminder removes both the
 * notification and the "shown" record so that a second check in the same test can post again.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.remoteconfig.AdFlags;
import com.privolor.keyboard.theme.supercolor.remoteconfig.HomeFlags;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.keyboard.theme.supercolor.split.SplitVariant;
import com.privolor.livewallpaper.theme.config.ScreenVariant;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WaveAppTest {
    /**
     * Robolectric builds the manifest's application for each test, so this is a new WaveApp
     * instance whose settings start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsTheSdksAndFollowsActivities() {
        assertTrue(app instanceof WaveApp);
        assertTrue(Fabric.isInitialized());
        assertTrue(FacebookSdk.isInitialized());
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        // The activity goes through its lifecycle callbacks so that activity tracking in the app
        // runs. The test passes as long as none of them throw.
        Robolectric.buildActivity(Activity.class).setup().pause().resume();
    }

    @Test
    public void remoteFlagsReadTheirDefaultsFromTheXml() {
        // Each value comes from the in-app XML defaults, with no fetched config, so the
        // interstitial flag is off and the v1 layouts and the "default" split are used.
        assertFalse(AdFlags.get().useInterstitial);
        assertEquals(R.layout.start_layout_v1, HomeFlags.get().startLayoutId);
        assertEquals("default", SplitVariant.current().name);
        assertTrue(SplitVariant.current().hasWallpaperReminder);
        assertEquals(R.layout.fragment_premium_packs_v1, ScreenVariant.load().layoutRes);
    }

    @Test
    public void theReminderCheckPostsTheWallpaperReminderForTheCaseTheSettingsPick() {
        // With the wallpaper as main feature, the reminder opens the set-wallpaper screen. Once
        // the set-wallpaper button was clicked, it opens the exit-popup reminder instead.
        WaveSettings.setMainFeature(app, "lw");
        assertEquals("action_open_set_wallpaper_screen", reminderAfterAMinute());

        // Without this reset the "shown" record made by the first reminder would block the second
        // one, as the last test shows.
        clearReminder();
        WaveSettings.setSetWallpaperClicked(app);
        assertEquals("action_open_remind_lw_exit_popup", reminderAfterAMinute());
    }

    @Test
    public void theKeyboardReminderComesWhenTheKeyboardIsPreferred() {
        WaveSettings.setMainFeature(app, "kb");
        assertEquals("action_open_set_keyboard_screen", reminderAfterAMinute());

        clearReminder();
        WaveSettings.setSetKeyboardClicked(app);
        assertEquals("action_open_remind_kb_exit_popup", reminderAfterAMinute());
    }

    @Test
    public void noReminderWithoutSelectedContentOrOnceOneWasShown() {
        // With no main feature stored, no reminder is posted.
        assertEquals(null, reminderAfterAMinute());

        WaveSettings.setMainFeature(app, "lw");
        // With the record already set, nothing is posted even though a main feature is chosen.
        WaveSettings.setRemindNotificationShown(app);
        assertEquals(null, reminderAfterAMinute());
    }

    private String reminderAfterAMinute() {
        // Idling for 61 seconds runs every task posted for up to a minute, plus a second, on the
        // main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns null when nothing was posted. Otherwise it returns the
        // "extra_local_notification_action" extra of the first notification's content intent, the
        // same key MainActivity reads on launch.
        return posted.isEmpty() ? null
                : shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("extra_local_notification_action");
    }

    private void clearReminder() {
        ((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).cancelAll();
        // The record is removed from the default shared preferences under the
        // "remind_notification_shown" key, the key the reminder check reads.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().remove("remind_notification_shown").apply();
    }
}
