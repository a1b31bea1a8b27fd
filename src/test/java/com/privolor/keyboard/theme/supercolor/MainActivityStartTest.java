/*
 * Checks the start of the home screen: consent on a first launch, the splash and the main screen
 * it leads to, a launch with the policy already accepted, and an offline launch. Home.start(false)
 * and Home.start(true) set up the app without and with the policy accepted, and Home.launch,
 * Home.idle and Home.await drive the MainActivity looper until the state checked is reached.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.utils.ConsentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: consent, remote config, splash, no startup ad, main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void firstLaunchAsksForConsentThenSplashThenMainScreen() throws Exception {
        Home.start(false);
        MainActivity home = Home.launch(new Intent()).get();
        Home.idle();
        // On a first launch the consent dialog is on screen after one idle, under the
        // "GdprAndPolicyDialog" tag.
        DialogFragment consent = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("GdprAndPolicyDialog");
        // The same positive button is clicked twice: the first click accepts the policy and the
        // second gives consent, matching the two steps checked in GdprDialogFragmentTest.
        consent.getDialog().findViewById(R.id.pozitive_button).performClick();
        consent.getDialog().findViewById(R.id.pozitive_button).performClick();
        Home.idle();
        assertTrue(ConsentHelper.isConsentGiven(home));

        // no startup ad fills: the splash (the start layout) runs its full 8 s, then the main screen shows
        Home.await(() -> Home.isMainScreen(home));
        // The progress text reaches "100%", the loading layer is gone, and both set buttons and
        // the best-theme entry are usable, so the splash ran to its end.
        assertEquals("100%", ((TextView) home.findViewById(R.id.main_splash_progress_text)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.loadingScreen).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.set_keyboard).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.set_wallpaper).getVisibility());
        assertTrue(home.findViewById(R.id.best_theme_parent).isEnabled());
    }

    @Test
    public void withThePolicyAcceptedItGoesStraightOn() throws Exception {
        Home.start(true);
        MainActivity home = Home.mainScreen();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("GdprAndPolicyDialog"));
    }

    @Test
    public void offlineTheMainScreenShowsAtOnce() throws Exception {
        Context app = Home.start(true);
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity home = Home.launch(new Intent()).get();
        Home.idle();
        // A single idle is enough offline, with no wait for the splash, so the main screen is
        // shown at once.
        assertTrue(Home.isMainScreen(home));
    }
}
