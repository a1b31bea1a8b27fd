/*
 * Checks the reward features of the home screen: claiming the daily reward, the reward popup
 * opened by the reward extra, and how the reward group, badge and highlight follow the remote
 * flags and the keyboard install. Flags are changed by giving FirebaseRemoteConfig new in-app
 * defaults and then pausing and resuming the controller so the screen reads them again. An @After
 * method puts the XML defaults back.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Job 4: the daily reward, the reward popup from the reward extra, and the badge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRewardsTest {

    /**
     * Restores the XML defaults on the shared FirebaseRemoteConfig instance, so the single-key
     * maps set in the badge test don't carry over into later tests.
     */
    @After
    public void defaults() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @Test
    public void theDailyRewardUnlocksAWallpaperOnceADay() throws Exception {
        Home.start(true);
        MainActivity home = Home.mainScreen();
        // The daily reward click is only made after the reward items have loaded, since the unlock
        // below checks the first item.
        Home.await(() -> !AppSettings.getRewardItems(home).isEmpty());
        home.findViewById(R.id.main_btn_daily_reward).performClick();
        // The first dialog offers the reward, and its positive button claims it. The idle after
        // each click lets the next dialog appear before it is read.
        Home.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle();
        assertEquals("Sky Parallax is unlocked for you.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(AppSettings.getRewardItems(home).get(0).unlocked());

        // After a pause of just over two seconds a second click must still show the "tomorrow"
        // message, so a claim holds for longer than that.
        Thread.sleep(2100);
        home.findViewById(R.id.main_btn_daily_reward).performClick();
        Home.idle();
        assertEquals(home.getString(R.string.daily_reward_tomorrow),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theRewardExtraOpensTheWallpaperScreenWithTheRewardAndItsPopup() throws Exception {
        Home.start(true);
        ActivityController<MainActivity> controller = Home.launch(new Intent().putExtra("extra_reward_action", true));
        MainActivity home = controller.get();
        // The reward extra makes the home screen start the wallpaper screen on its own, so the
        // test waits for any started activity instead of for the main screen.
        Home.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent wallpaper = shadowOf(home).getNextStartedActivity();
        assertEquals(com.privolor.livewallpaper.theme.MainActivity.class.getName(), wallpaper.getComponent().getClassName());
        // The extra is passed on to the wallpaper screen, and the reward popup is shown on the
        // home screen, as the title check shows.
        assertTrue(wallpaper.getBooleanExtra("extra_reward_action", false));
        assertEquals(home.getString(R.string.reward_popup_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // When the user comes back from the wallpaper screen, a pause and resume must still leave
        // the home screen on its main screen.
        controller.pause().resume();
        assertTrue(Home.isMainScreen(home));
    }

    @Test
    public void theBadgeAndTheHintFollowTheFlagsAndTheInstall() throws Exception {
        Home.start(true);
        // the flags are read again on every resume (the home screen sets the in-app defaults when it starts)
        ActivityController<MainActivity> controller = Home.mainScreenController();
        MainActivity home = controller.get();
        // With the XML defaults, the reward group is hidden and the daily reward button is shown.
        assertEquals(View.GONE, home.findViewById(R.id.main_reward_group).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_btn_daily_reward).getVisibility());
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("daily_reward_enabled", "false"));
        // With the daily reward turned off, the reward group is shown, but its badge stays hidden
        // until the keyboard app is installed.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_reward_group).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_reward_badge).getVisibility());

        Home.installKeyboard();
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_reward_badge).getVisibility());
        // with the daily reward on, its hint plays once both themes were set too
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("daily_reward_enabled", "true"));
        // Both "set" clicks are recorded so that the highlight hint can play, and the highlight
        // view then has a drawable while the reward group is hidden again.
        AppSettings.setSetKeyboardClicked(home);
        AppSettings.setSetWallpaperClicked(home);
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.main_reward_group).getVisibility());
        assertNotNull(((ImageView) home.findViewById(R.id.main_btn_daily_reward_highlight)).getDrawable());
    }
}
