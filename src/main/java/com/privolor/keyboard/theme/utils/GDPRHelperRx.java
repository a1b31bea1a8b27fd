/*
 * Tracks whether the user still needs to be asked about policy and consent, and exposes the answer
 * as an RxJava status stream. The constructor reads the stored policy flag. If it is set, the
 * stream holds DONE and completes at once. If not, the stream starts at PENDING, watches the
 * policy key in the default preferences and queries the consent SDK, which moves the stream to
 * ASK_USER or, outside the EEA, straight to DONE. Static helpers read and write the policy flag
 * and the consent flag that ConsentHelper shares.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatsHelper;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public class GDPRHelperRx {

    private static final String KEY_PREF_POLICY_ACCEPTED = "key_pref_policy_accepted";
    private static final String KEY_PREF_CONSENT = "key_pref_consent";

    public enum GdprStatus {
        PENDING,
        ASK_USER,
        DONE;
    }
    private Subject<GdprStatus> statusSubject;
    private boolean responded;
    private boolean timedOut;
    private SharedPreferences preferences;
    /**
     * Any change to the policy key, whatever its new value, ends the stream with DONE.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) -> {
        if (KEY_PREF_POLICY_ACCEPTED.equals(key)) {
            onPolicyAccepted();
        }
    };

    private void registerPreferenceListener() {
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void onPolicyAccepted() {
        // DONE is always followed by completion. After completion, further onNext and onComplete
        // calls on the subject have no effect, so reaching this twice changes nothing.
        statusSubject.onNext(GdprStatus.DONE);
        statusSubject.onComplete();
    }

    public GDPRHelperRx(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean accepted = GDPRHelperRx.isPolicyAccepted(context);
        // A BehaviorSubject replays its latest value, so a late subscriber still sees the current
        // status. toSerialized lets the SDK callback, the timeout and the preference listener emit
        // without overlapping calls.
        statusSubject = BehaviorSubject.createDefault(accepted ? GdprStatus.DONE : GdprStatus.PENDING).toSerialized();
        if(accepted) {
            statusSubject.onComplete();
        } else {
            // Registered before the request, so acceptance stored while waiting also ends the
            // stream.
            registerPreferenceListener();
            requestConsent(context);
        }
    }

    /**
     * The policy flag lives in MultiprocessPreferences. The consent flag below lives in the
     * default SharedPreferences instead. Analytics collection follows the policy flag at once.
     */
    public static void setPolicyAccepted(Context context, boolean accepted) {
        MultiprocessPreferences.Editor prefsEditor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        prefsEditor.putBoolean(KEY_PREF_POLICY_ACCEPTED, accepted);
        prefsEditor.apply();
        StatsHelper.init(context);
    }

    public static boolean isPolicyAccepted(Context context) {
        // False when nothing is stored, so a fresh install starts at PENDING.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_POLICY_ACCEPTED, false);
    }

    public static void setConsentGiven(Context context, boolean given) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(KEY_PREF_CONSENT, given).apply();
    }

    /**
     * Returns the subject itself, typed as Observable so callers can only subscribe.
     */
    public Observable<GdprStatus> getStatusObservable() {
        return statusSubject;
    }

    private void requestConsent(Context context) {

        responded = false;
        timedOut = false;

        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.a(3000);
        consentInformation.b(2000);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
                if(timedOut) {
                    return;
                }
                responded = true;
                // Inside the EEA, or when the location is unknown, an UNKNOWN status asks the
                // user. A known status only stores the consent flag and leaves the stream where it
                // is.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    if (ConsentStatus.UNKNOWN == consentStatus) {
                        statusSubject.onNext(GdprStatus.ASK_USER);
                    } else if (ConsentStatus.NON_PERSONALIZED == consentStatus) {
                        setConsentGiven(context, false);
                    } else if (ConsentStatus.PERSONALIZED == consentStatus) {
                        setConsentGiven(context, true);
                    }
                } else {
                    // Outside the EEA the policy counts as accepted without asking, and the stream
                    // ends with DONE.
                    setPolicyAccepted(context, true);
                    onPolicyAccepted();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(final String errorDescription) {
                if(timedOut) {
                    return;
                }
                responded = true;
                // An SDK failure falls back to asking the user.
                statusSubject.onNext(GdprStatus.ASK_USER);
            }
        });

        // fall back to asking the user if no consent info arrives in time
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                () -> {
                    // Same 3000 ms limit as ConsentHelper. After it passes, a late SDK answer is
                    // ignored and the stream moves to ASK_USER.
                    if (!responded) {
                        timedOut = true;
                        statusSubject.onNext(GdprStatus.ASK_USER);
                    }
                }, 3000);
    }

    /**
     * The owner must call this when finished. The field keeps the listener reachable, since
     * SharedPreferences holds registered listeners only weakly. When the policy was already
     * accepted, no listener was registered and there is nothing to remove.
     */
    public void unregisterPreferenceListener() {
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
    }
}
