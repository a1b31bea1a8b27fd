/*
 * Checks NativeFullscreenAd through its listener: a load that doesn't fill, then two loads that
 * fill, are shown and are closed, once with skip and once with back. Each filled ad starts
 * NativeFullscreenActivity from the host activity, and the test builds that activity from the
 * started intent to click or press back. The listener appends each callback to calls, so the order
 * of all loads and closes is checked at the end.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdLoader;
import com.privolor.diamond.live.wallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeFullscreenAdTest {
    private final List<String> calls = new ArrayList<>();
    private Activity host;
    private NativeFullscreenAd ad;

    @Before
    public void setUp() {
        // The Facebook SDK is given an application id and started before any ad is built.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad is bound to a plain host activity, so the full-screen screen it starts is found
        // on that host's shadow.
        ad = new NativeFullscreenAd(host, "ad-unit", "admob_native_fs_test", false);
        ad.setListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }

            @Override
            public void onAdFailed() {
                calls.add("failed");
            }

            @Override
            public void onAdClosed() {
                calls.add("closed");
            }
        });
    }

    @Test
    public void theFilledAdIsShownAndSkipOrBackClosesIt() {
        ad.load();
        shadowOf(Looper.getMainLooper()).idle();
        // A load with nothing queued reports "failed", and show then returns false without
        // starting a screen.
        assertFalse(ad.show());

        // The first pass closes with the skip button and the second with the back key. Both must
        // finish the screen and report "closed".
        for (boolean skip : new boolean[]{true, false}) {
            // The queued fill's first text becomes the headline and its last the call to action,
            // as the asserts on the built screen check.
            AdLoader.fillNextLoad("Diamond keys", "A shiny keyboard", "Install");
            ad.load();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ad.show());
            // Building the screen from the exact started intent passes the loaded ad's data
            // through to it.
            Intent started = shadowOf(host).getNextStartedActivity();
            NativeFullscreenActivity screen = Robolectric.buildActivity(NativeFullscreenActivity.class, started).setup().get();
            assertEquals("Diamond keys", ((TextView) screen.findViewById(R.id.ad_headline)).getText().toString());
            assertEquals("Install", ((TextView) screen.findViewById(R.id.call_to_action)).getText().toString());
            if (skip) {
                screen.findViewById(R.id.native_fullscreen_btn_skip).performClick();
            } else {
                screen.onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
        }
        // One "failed" from the empty load, then "loaded" and "closed" for each of the two passes,
        // in that order.
        assertEquals(Arrays.asList("failed", "loaded", "closed", "loaded", "closed"), calls);
    }
}
