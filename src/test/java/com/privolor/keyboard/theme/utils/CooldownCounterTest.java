/*
 * Checks that each named counter starts at zero, that incrementing returns the new count, that a
 * fresh instance with the same name sees the stored count, and that different names are counted
 * separately.
 */
package com.privolor.keyboard.theme.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CooldownCounterTest {

    @Test
    public void countsPerNameAndKeepsTheCountAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        CooldownCounter interstitial = new CooldownCounter(context, "interstitial");

        assertEquals(0, interstitial.getCooldownCount());
        assertEquals(1, interstitial.incrementCooldown());
        assertEquals(2, interstitial.incrementCooldown());

        // A second instance reading 2 shows that the count is kept outside the first object.
        assertEquals(2, new CooldownCounter(context, "interstitial").getCooldownCount());
        assertEquals(1, new CooldownCounter(context, "native").incrementCooldown());
    }
}
