/*
 * Checks how the home screen reacts to launch extras from server notifications, local reminder
 * notifications and the call-end screen. Each case launches a fresh MainActivity through launch(),
 * which waits for the main screen first, and then checks either the next activity it started or a
 * fragment it added. Local reminders are built by local() from one action string, and nextScreen()
 * reads the class name of the activity that was started.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenAnimationsSettingsActivity;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the launch extras of notifications and of the call-end screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExtrasTest {

    /**
     * Waiting for the main screen before returning means any screen or dialog picked from the
     * extras has already been opened by the time the caller checks it.
     */
    private static MainActivity launch(Intent intent) {
        MainActivity home = Home.launch(intent).get();
        Home.await(() -> Home.isMainScreen(home));
        return home;
    }

    private static String nextScreen(MainActivity home) {
        // Takes the started activity off the shadow's queue, so each launch must start at least
        // one activity or this throws on a null intent.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private static Intent local(String action) {
        // Only the action string is set, so every reminder case goes through the same extra key
        // and differs only in its value.
        return new Intent().putExtra("extra_local_notification_action", action);
    }

    @Test
    public void serverNotificationsOpenTheirScreenOrDialog() throws Exception {
        Home.start(true);
        WaveNotification theme = new WaveNotification();
        theme.actionType = "kb_theme";
        theme.targetPackage = "com.privolor.keyboard.theme.other";
        // The notification is passed as a Serializable extra, and the dialog is expected to get
        // that same object back in its arguments under the same key.
        MainActivity home = launch(new Intent().putExtra("extra_notification_data", theme));
        // A "kb_theme" action shows a dialog instead of starting a screen, so the check goes
        // through the fragment manager by its tag.
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog");
        assertEquals(theme.targetPackage,
                ((WaveNotification) dialog.getArguments().getSerializable("extra_notification_data")).targetPackage);

        // An "app_screen" action is routed by its deepLink value, here "more_themes", to
        // MoreThemesActivity.
        WaveNotification moreThemes = new WaveNotification();
        moreThemes.actionType = "app_screen";
        moreThemes.deepLink = "more_themes";
        assertEquals(MoreThemesActivity.class.getName(),
                nextScreen(launch(new Intent().putExtra("extra_notification_data", moreThemes))));
    }

    @Test
    public void reminderActionsOpenTheirScreenOrReminder() throws Exception {
        Home.start(true);
        // The wallpaper and keyboard actions start screens, while the two "remind ... exit_popup"
        // actions show the ForgotApplyWallpaper and ForgotApplyKeyboard dialogs on the home screen
        // itself.
        assertEquals(com.privolor.livewallpaper.theme.MainActivity.class.getName(),
                nextScreen(launch(local("action_open_set_wallpaper_screen"))));
        assertEquals(CustomizationActivity.class.getName(), nextScreen(launch(local("action_open_set_keyboard_screen"))));
        assertNotNull(launch(local("action_open_remind_lw_exit_popup"))
                .getSupportFragmentManager().findFragmentByTag("ForgotApplyWallpaper"));
        assertNotNull(launch(local("action_open_remind_kb_exit_popup"))
                .getSupportFragmentManager().findFragmentByTag("ForgotApplyKeyboard"));
    }

    @Test
    public void theCallScreenExtraOpensItsSettings() throws Exception {
        Home.start(true);
        // The startup-ad skip flag is set with the call-screen flag, and
        // CallScreenAnimationsSettingsActivity must be the next screen started.
        MainActivity home = launch(new Intent().putExtra("extra_skip_startup_ad", true)
                .putExtra("extra_open_call_screen_themes", true));
        assertEquals(CallScreenAnimationsSettingsActivity.class.getName(), nextScreen(home));
    }
}
