/*
 * Robolectric tests of what back does on the home screen once startup has finished. The first
 * expects the keyboard reminder. After settings mark the wallpaper as the main feature with its
 * set button clicked, it expects the wallpaper reminder, whose close button finishes the activity.
 * The second turns split_exit_reminders off and expects the exit AlertDialog, whose negative
 * button finishes. With the keyboard app installed, it expects an immediate finish instead. The
 * @After restores the XML remote config defaults that these overrides replace.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Job 5: back after the splash shows the reminder of the next step (or the exit dialog), then exits. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    @After
    public void defaults() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @Test
    public void theReminderOfTheNextStepThenItsCloseExits() throws Exception {
        Home.start(true);
        MainActivity home = Home.mainScreen();
        home.onBackPressed();
        // Showing a DialogFragment commits a fragment transaction, which runs only when the main
        // looper is drained.
        Home.idle();
        DialogFragment keyboard = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ForgotApplyKeyboard");
        assertEquals(home.getString(R.string.remind_kb_btn_detail),
                ((TextView) keyboard.getDialog().findViewById(R.id.keyboard_forgot_btn_apply)).getText().toString());
        keyboard.dismiss();

        // These two settings switch which reminder back shows, from the keyboard one to the
        // wallpaper one.
        AppSettings.setMainFeature(home, "lw");
        AppSettings.setSetWallpaperClicked(home);
        home.onBackPressed();
        Home.idle();
        DialogFragment wallpaper = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ForgotApplyWallpaper");
        assertEquals(home.getString(R.string.remind_lw_btn_apply),
                ((TextView) wallpaper.getDialog().findViewById(R.id.wallpaper_forgot_btn_apply)).getText().toString());
        assertFalse(home.isFinishing());
        wallpaper.getDialog().findViewById(R.id.wallpaper_forgot_btn_close).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutRemindersTheExitDialogOrExitWhenTheKeyboardIsThere() throws Exception {
        Home.start(true);
        MainActivity home = Home.mainScreen();
        // Set after the main screen is up, so startup ran with the XML defaults and only this back
        // press sees the override.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("split_exit_reminders", "false"));
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exit_title), org.robolectric.Shadows.shadowOf(exit).getTitle());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Home.idle();
        assertTrue(home.isFinishing());

        Home.installKeyboard();
        // The keyboard's launcher activity is registered before this second launch, so back
        // finishes without showing a dialog.
        MainActivity again = Home.mainScreen();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("split_exit_reminders", "false"));
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
