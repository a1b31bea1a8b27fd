/*
 * Robolectric tests of the home screen buttons. The first follows set_keyboard to
 * CustomizationActivity. While the keyboard app is missing, its apply button leads through the
 * keyboard reminder to a market link. Once installKeyboard registers the app, apply opens it
 * directly. The second covers set_wallpaper, more_themes and best_theme_parent. A click within two
 * seconds of the last one starts nothing, so each later click waits 2.1 s. best_theme_parent shows
 * PremiumAppDialog unless premium_dialog_show is false, and then it opens a store link.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** Jobs 2 and 3: the home buttons and what they open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityButtonsTest {

    @After
    public void defaults() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @Test
    public void setKeyboardOpensCustomizationWhoseApplyOpensTheStoreOrTheKeyboard() throws Exception {
        Home.start(true);
        // Registers a store activity so the market: links the screens start can resolve.
        Home.installStore();
        MainActivity home = Home.mainScreen();
        home.findViewById(R.id.set_keyboard).performClick();
        Intent customization = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomizationActivity.class.getName(), customization.getComponent().getClassName());

        CustomizationActivity screen = Robolectric.buildActivity(CustomizationActivity.class, customization).setup().get();
        screen.findViewById(R.id.fragment_apply_download).performClick();
        Home.idle();
        DialogFragment forgot = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ForgotApplyKeyboard");
        forgot.getDialog().findViewById(R.id.keyboard_forgot_btn_apply).performClick();
        String store = shadowOf(screen).getNextStartedActivity().getDataString();
        // Only the prefix is checked, so the referrer value may vary.
        assertTrue(store, store.startsWith("market://details?id=com.privolor.keyboard&referrer="));

        Home.installKeyboard();
        // Once the keyboard app resolves, apply starts it directly with intent_type "local", and
        // no reminder is involved.
        screen.findViewById(R.id.fragment_apply_download).performClick();
        Intent keyboard = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.KEYBOARD, keyboard.getComponent().getPackageName());
        assertEquals("local", keyboard.getStringExtra("intent_type"));
    }

    @Test
    public void wallpaperMoreThemesBestThemeOpenTheirScreensOnceEveryTwoSeconds() throws Exception {
        Home.start(true);
        Home.installStore();
        MainActivity home = Home.mainScreen();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.set_wallpaper).performClick();
        assertEquals(com.privolor.livewallpaper.theme.MainActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.more_themes).performClick();
        // The two-second window spans different buttons, so this click right after set_wallpaper
        // starts nothing.
        assertNull(shadow.getNextStartedActivity());

        // 2.1 s clears the window in real time, so these three sleeps add over six seconds to the
        // test.
        Thread.sleep(2100);
        home.findViewById(R.id.more_themes).performClick();
        assertEquals(MoreThemesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        Thread.sleep(2100);
        home.findViewById(R.id.best_theme_parent).performClick();
        Home.idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("WallpaperDetailFragV2"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("WallpaperDetailFragV2") instanceof PremiumAppDialog);

        // Overrides the remote config defaults until the @After restores them from XML.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("premium_dialog_show", "false"));
        Thread.sleep(2100);
        home.findViewById(R.id.best_theme_parent).performClick();
        // The referrer is URL-encoded twice: %3D is "=" and %26 is "&". %252B is an encoded "%2B",
        // which is a "+" in utm_term.
        assertEquals("market://details?id=com.privolor.keyboard.theme.supercolorkey&referrer=utm_source%3D"
                + "com.privolor.diamond.live.wallpaper%26utm_medium%3Dkbt_premium%26utm_term%3Dfree%252Bpremium%252Bkeyboard",
                shadow.getNextStartedActivity().getDataString());
    }
}
