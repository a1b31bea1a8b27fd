/*
 * Runs as a sticky started service that listens to call-state changes and remembers the latest
 * non-empty number. When a call returns to idle, it opens the call-end screen, passing whether the
 * call was answered and when it started.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.privolor.keyboard.theme.utils.StringUtils;

/**
 * Watches the phone's calls while it runs: it keeps the number of the current call and opens the call-end screen
 * once a call is over, telling it when the call began and whether it rang unanswered. Without the phone-state
 * permission there is nothing to watch, and it stops.
 */
public class PhoneCallService extends Service {
    private TelephonyManager telephonyManager;
    private boolean inCall;
    private boolean answered;
    private long callStart;

    private final PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // Ringing and off-hook both count as being in a call; the first such state of a call
            // stamps its start.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                if (!inCall) {
                    callStart = System.currentTimeMillis();
                    answered = false;
                }
                inCall = true;
                // Stays true once off-hook is seen: ringing, off-hook, idle reports answered,
                // while ringing, idle reports missed.
                answered |= state == TelephonyManager.CALL_STATE_OFFHOOK;
                // Empty numbers are skipped, so the last known number is kept.
                if (StringUtils.isNotEmpty(phoneNumber)) {
                    CallScreenPrefs.setLastPhoneNumber(PhoneCallService.this, phoneNumber);
                }
            } else if (inCall) {
                // Only an idle that ends a call opens the screen; the idle state reported when
                // listening starts, or a repeated idle, does nothing.
                inCall = false;
                // The start time goes as a string of epoch milliseconds.
                startActivity(new Intent(PhoneCallService.this, CallEndDialog.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(CallEndDialog.EXTRA_MISSED, !answered)
                        .putExtra(CallEndDialog.EXTRA_CALL_TIME, String.valueOf(callStart)));
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, PhoneCallService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this permission no listener is registered, so telephonyManager stays null, which
        // onDestroy checks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return;
        }
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
