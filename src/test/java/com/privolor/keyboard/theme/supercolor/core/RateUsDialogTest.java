/*
 * Checks RateUsDialog: showing it records that it was shown in WaveSettings, and its rate button
 * opens the store page and dismisses the dialog.
 */
package com.privolor.keyboard.theme.supercolor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    @Test
    public void showingRecordsItAndRateOpensTheStorePage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The flag starts false on a fresh activity, so the true value below comes only from
        // showing the dialog.
        assertFalse(WaveSettings.isRateUsShown(activity));

        RateUsDialog dialog = new RateUsDialog();
        dialog.show(activity.getSupportFragmentManager(), "RateUsDialog");
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets the fragment transaction run, and showing the dialog is what sets the
        // flag, before any button is pressed.
        assertTrue(WaveSettings.isRateUsShown(activity));

        dialog.getDialog().findViewById(R.id.dialog_rate_us_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store page is started through the application context, so it is read from the
        // application's shadow and not the activity's.
        Intent market = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.privolor.diamond.live.wallpaper", market.getDataString());
        // After the click the dialog is dismissed, so its tag no longer finds a fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RateUsDialog"));
    }
}
