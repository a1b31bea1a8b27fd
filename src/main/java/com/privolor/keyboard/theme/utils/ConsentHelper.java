/*
 * Wraps the consent SDK's info request in a three-second timeout for callers who supply their own
 * listener. It also offers static accessors for two stored flags and a way to show the consent
 * dialog. Policy acceptance is delegated to GDPRHelperRx. The consent flag is read and written
 * here under the same key GDPRHelperRx uses in the default SharedPreferences. ConsentChange is the
 * event GdprDialogFragment posts on the EventBus when the user finishes.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.privolor.keyboard.theme.ui.view.GdprDialogFragment;

/**
 * Policy acceptance is the one flag GDPRHelperRx keeps, so both consent flows read and write the
 * same value.
 */
public class ConsentHelper {
    private static final String KEY_PREF_CONSENT = "key_pref_consent";

    /**
     * Context handed to the consent SDK on each request, kept exactly as the constructor received
     * it.
     */
    private final Context appContext;
    private boolean responded;
    private boolean timedOut;

    public ConsentHelper(Context context) {
        appContext = context;
    }

    public void requestConsentInfo(ConsentInfoUpdateListener listener) {
        // Reset on each call so the race between response and timeout starts fresh; whichever side
        // finishes first wins and the other is ignored.
        responded = false;
        timedOut = false;

        final ConsentInformation consentInformation = ConsentInformation.getInstance(appContext);
        consentInformation.a(3000);
        consentInformation.b(2000);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
                // A response arriving after the timeout fired is dropped, so the caller does not
                // receive a late result after already seeing TIMEOUT.
                if (timedOut) {
                    return;
                }
                responded = true;
                listener.onConsentInfoUpdated(consentStatus);
            }

            @Override
            public void onFailedToUpdateConsentInfo(final String errorDescription) {
                if (timedOut) {
                    return;
                }
                responded = true;
                listener.onFailedToUpdateConsentInfo(errorDescription);
            }
        });

        // report a timeout if no consent info arrives in time
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                () -> {
                    // After 3000 ms on the main thread, a missing response becomes a failure with
                    // the description TIMEOUT.
                    if (!responded) {
                        timedOut = true;
                        listener.onFailedToUpdateConsentInfo("TIMEOUT");
                    }
                }, 3000);
    }

    /**
     * Delegates so that acceptance is read from the same store GDPRHelperRx writes.
     */
    public static boolean isPolicyAccepted(Context context){
        return GDPRHelperRx.isPolicyAccepted(context);
    }

    public static void setPolicyAccepted(Context context, boolean accepted) {
        GDPRHelperRx.setPolicyAccepted(context, accepted);
    }

    public static class ConsentChange {
        public boolean accepted;
        public ConsentChange(boolean accepted) {
            this.accepted = accepted;
        }
    }

    public void showConsentDialog(FragmentManager fragmentManager) {
        // Returns without showing anything when no fragment manager is given or its state is
        // already saved.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            Log.d("GDPRHelper", "displayCustomConsentFormular - Null FragmentManager or state saved.");
            return;
        }
        GdprDialogFragment dialog = new GdprDialogFragment();
        dialog.show(fragmentManager, "GdprAndPolicyDialog");
    }

    /**
     * Uses the same key and the same default SharedPreferences as GDPRHelperRx.setConsentGiven, so
     * both helpers write one shared flag.
     */
    public static void setConsentGiven(Context context, boolean given) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(KEY_PREF_CONSENT, given).apply();
    }

    public static boolean isConsentGiven(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads false until a value has been stored.
        return prefs.getBoolean(KEY_PREF_CONSENT, false);
    }
}
