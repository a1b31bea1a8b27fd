/*
 * Checks GDPR and policy flow through ConsentHelper, GDPRHelperRx and the "GdprAndPolicyDialog"
 * fragment. The first test asks for consent info, shows the dialog from the callback, accepts the
 * policy and then declines consent. It follows the Rx status stream and the ConsentChange event
 * posted on EventBus. The second test declines at the policy step, which must leave the policy
 * unaccepted, show a toast and finish the activity.
 */
package com.privolor.keyboard.theme.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.utils.ConsentHelper;
import com.privolor.keyboard.theme.utils.GDPRHelperRx;
import com.squareup.otto.Subscribe;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GdprDialogFragmentTest {
    /**
     * Holds the accepted flag of each ConsentChange event received while this test is registered
     * on EventBus.
     */
    private final List<Boolean> answers = new ArrayList<>();

    @Subscribe
    public void onConsentChange(ConsentHelper.ConsentChange change) {
        answers.add(change.accepted);
    }

    @Test
    public void policyThenConsentIsStoredAndPosted() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GDPRHelperRx gdprHelper = new GDPRHelperRx(activity);
        // The observer is subscribed before the consent request, so it receives every status from
        // the first one on.
        TestObserver<GDPRHelperRx.GdprStatus> status = gdprHelper.getStatusObservable().test();
        List<ConsentStatus> consentInfo = new ArrayList<>();
        ConsentHelper consentHelper = new ConsentHelper(activity);
        consentHelper.requestConsentInfo(new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                consentInfo.add(consentStatus);
                // The dialog is shown from the update callback, so it exists only after the idle
                // below has run that callback.
                consentHelper.showConsentDialog(activity.getSupportFragmentManager());
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentStatus.UNKNOWN, consentInfo.get(0));
        // Before any click, the stream has gone from PENDING to ASK_USER and is still open.
        status.assertValues(GDPRHelperRx.GdprStatus.PENDING, GDPRHelperRx.GdprStatus.ASK_USER).assertNotComplete();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GdprAndPolicyDialog");
        TextView positive = dialog.getDialog().findViewById(R.id.pozitive_button);
        assertEquals("Accept", positive.getText().toString());
        // The first positive click accepts the policy. The stream then gets its third value and
        // completes, while the same dialog moves on to the GDPR consent step, shown by its title.
        positive.performClick();
        assertTrue(ConsentHelper.isPolicyAccepted(activity));
        status.assertValueCount(3).assertComplete();
        assertEquals(activity.getString(R.string.gdpr_title),
                ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());

        // The test registers only around the decline click, so answers holds just the event from
        // that click.
        EventBus.getInstance().register(this);
        try {
            dialog.getDialog().findViewById(R.id.negative_button).performClick();
        } finally {
            // Unregistering in finally keeps the shared EventBus instance from holding this test
            // object even if the click throws.
            EventBus.getInstance().unregister(this);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Declining consent posts exactly one event, with accepted false, and dismisses the
        // dialog.
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GdprAndPolicyDialog"));
    }

    @Test
    public void decliningThePolicyClosesTheScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ConsentHelper(activity).showConsentDialog(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GdprAndPolicyDialog");

        // Declining at the policy step, before any acceptance, ends the flow.
        dialog.getDialog().findViewById(R.id.negative_button).performClick();

        assertFalse(ConsentHelper.isPolicyAccepted(activity));
        assertEquals(activity.getString(R.string.policy_declined), ShadowToast.getTextOfLatestToast());
        // The policy-declined toast is shown and the host activity is finishing.
        assertTrue(activity.isFinishing());
    }
}
