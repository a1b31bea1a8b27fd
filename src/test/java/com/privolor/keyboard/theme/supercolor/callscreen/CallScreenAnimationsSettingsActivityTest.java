/*
 * Checks that picking an animation in CallScreenAnimationsSettingsActivity stores it, turns the
 * call screen on, and marks an overlay-permission request as pending when overlays aren't allowed.
 * A second instance of the screen must show the stored pick checked.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class CallScreenAnimationsSettingsActivityTest {

    @Test
    public void thePickedAnimationIsStoredAndTurnsTheCallScreenOn() {
        // Overlays are not allowed, so the pick must leave a permission request pending.
        ShadowSettings.setCanDrawOverlays(false);
        CallScreenAnimationsSettingsActivity screen = Robolectric.setupActivity(CallScreenAnimationsSettingsActivity.class);
        // The radio buttons are looked up by the numeric ids the screen gives them, and id 2 must
        // carry the "Ruby Heart" label.
        RadioButton rubyHeart = screen.findViewById(2);
        assertEquals("Ruby Heart", rubyHeart.getText().toString());
        rubyHeart.performClick();

        // The stored value is the animation's key, "rubyheartcaller", not its label.
        assertEquals("rubyheartcaller", CallScreenPrefs.getSelectedCallScreen(screen));
        assertTrue(CallScreenPrefs.isCallScreenEnabled(screen));
        assertTrue(CallScreenPrefs.isOverlayPermissionRequestPending(screen));

        // The new instance reads CallScreenPrefs when it is built, so button 2 is checked and
        // button 1 is not.
        CallScreenAnimationsSettingsActivity again = Robolectric.setupActivity(CallScreenAnimationsSettingsActivity.class);
        assertTrue(((RadioButton) again.findViewById(2)).isChecked());
        assertFalse(((RadioButton) again.findViewById(1)).isChecked());
    }
}
