/*
 * Robolectric tests of the call screen feature, built on Home's shared setup. The first launches
 * the main screen with overlay permission reported as granted. It checks that the call screen
 * prefs are on and that PhoneCallService was among the started services. The second creates
 * PhoneCallService and drives the shadow TelephonyManager through call states. It then opens the
 * CallEndDialog activity that the idle state starts and checks its texts and the intents its
 * buttons start. Finally it repeats the call with an answer.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.callscreen.CallEndDialog;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenPrefs;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/** Job 8: the call service starts on first setup, and after a call the call-end screen's buttons work. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    @Test
    public void firstSetupActivatesTheCallerAndStartsTheService() throws Exception {
        Application app = Home.start(true);
        // Set before mainScreen, so the first setup run during that launch sees overlay permission
        // as granted.
        ShadowSettings.setCanDrawOverlays(true);
        Home.mainScreen();
        assertTrue(CallScreenPrefs.isCallScreenActive(app));
        assertTrue(CallScreenPrefs.isCallScreenEnabled(app));
        boolean started = false;
        // Drains every started service intent in turn until null. A match anywhere among them
        // counts, not only in the first.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started |= service.getComponent() != null
                    && PhoneCallService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(started);
    }

    @Test
    public void afterACallTheCallEndScreenCallsMessagesAndOpensSettingsAndRewards() throws Exception {
        Application app = Home.start(true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS);
        // Creating the service first lets it hear the call states the shadow TelephonyManager
        // reports next.
        Robolectric.buildService(PhoneCallService.class).create();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        long rang = System.currentTimeMillis();
        // Ringing then idle, with no offhook in between, is the missed-call case. The idle state
        // starts CallEndDialog.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "5551234");
        Intent callEnd = shadowOf(app).getNextStartedActivity();
        assertEquals(CallEndDialog.class.getName(), callEnd.getComponent().getClassName());

        // the screen opens three hours later: it shows when the call rang, and that it was missed
        DateTimeUtils.setCurrentMillisFixed(rang + TimeUnit.HOURS.toMillis(3));
        CallEndDialog screen;
        try {
            screen = Robolectric.buildActivity(CallEndDialog.class, callEnd).setup().get();
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        ShadowActivity shadow = shadowOf(screen);
        assertEquals("5551234", text(screen, R.id.caller_id));
        assertEquals(app.getString(R.string.caller_stats_time_of_call, new DateTime(rang).toString("HH:mm")),
                text(screen, R.id.time));
        assertEquals(app.getString(R.string.caller_stats_call_missed), text(screen, R.id.missed_call));
        screen.findViewById(R.id.callButton).performClick();
        assertEquals("tel:5551234", shadow.getNextStartedActivity().getDataString());
        screen.findViewById(R.id.messageButton).performClick();
        // The message button's intent carries the sms: intent inside EXTRA_INTENT, as a chooser
        // intent does.
        Intent message = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sms:5551234", message.getDataString());
        screen.findViewById(R.id.dialog_call_end_bottom_btn_settings).performClick();
        assertTrue(shadow.getNextStartedActivity().hasExtra("extra_open_call_screen_themes"));
        screen.findViewById(R.id.dialog_call_end_bottom_btn_gems).performClick();
        assertTrue(shadow.getNextStartedActivity().getBooleanExtra("extra_reward_action", false));
        // Checked after all four taps, so it does not show which tap finished the screen.
        assertTrue(screen.isFinishing());

        // an answered call is no missed call
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // Offhook between ringing and idle marks the call answered, so the missed-call text must
        // be empty.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "5551234");
        screen = Robolectric.buildActivity(CallEndDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("", text(screen, R.id.missed_call));
    }

    private static String text(CallEndDialog screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
