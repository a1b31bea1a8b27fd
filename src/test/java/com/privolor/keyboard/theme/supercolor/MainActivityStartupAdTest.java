/*
 * Checks that a startup ad that fills is shown in NativeFullscreenActivity, and that closing it
 * brings the home screen to its main screen. The test queues ad fills, launches the home screen,
 * takes the ad activity it started and builds that activity with the same intent. It then clicks
 * skip and resumes the home screen.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.ads.AdLoader;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 9: a startup ad that fills is shown full screen, and its close leads the home screen on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartupAdTest {

    @Test
    public void theFilledStartupAdIsShownAndItsCloseShowsTheMainScreen() throws Exception {
        Home.start(true);
        // Fills are queued before the launch so that loads started while the home screen launches
        // find them. The texts of the two fills tell them apart.
        AdLoader.fillNextLoad("Best app", "The home ad", "Get");
        AdLoader.fillNextLoad("Diamond keys", "The startup ad", "Install");
        ActivityController<MainActivity> controller = Home.launch(new Intent());
        MainActivity home = controller.get();
        // The wait ends on the first started activity, which must be the full-screen ad screen and
        // not the main screen.
        Home.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent adScreen = shadowOf(home).getNextStartedActivity();
        assertEquals(NativeFullscreenActivity.class.getName(), adScreen.getComponent().getClassName());

        // The home screen is paused while the ad screen is up, as if the ad screen covered it, and
        // it is resumed only after skip has been clicked and handled.
        controller.pause();
        NativeFullscreenActivity ad = Robolectric.buildActivity(NativeFullscreenActivity.class, adScreen).setup().get();
        ad.findViewById(R.id.native_fullscreen_btn_skip).performClick();
        Home.idle();
        controller.resume();
        // The main screen shows only after that resume, so it is the return from the ad that leads
        // the home screen on.
        assertTrue(Home.isMainScreen(home));
    }
}
