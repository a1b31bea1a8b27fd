/*
 * Shows a loaded native ad full-screen in portrait with skip controls and reports its closing back
 * to NativeFullscreenAd through local broadcasts. Only the ad key arrives in the intent, and the
 * ad itself is read from NativeFullscreenAd's registry; if it is absent, the activity finishes at
 * once. While alive, it listens for ACTION_CLOSE_ON_RESUME, which marks it to close the next time
 * it starts. Back, skip and destroy each send EVENT_INTERSTITIAL, so a single close usually yields
 * a CLOSE event followed by a DESTROY event.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.utils.FabricLogger;
import com.privolor.keyboard.theme.utils.StringUtils;

/**
 * Full-screen native interstitial ad.
 */
public class NativeFullscreenActivity extends Activity {

    /**
     * Lets onDestroy skip unregistering when onCreate finished early or threw before the receiver
     * was registered.
     */
    private boolean receiverRegistered;

    /**
     * Set by closeReceiver and checked in onStart, so the close happens when the activity becomes
     * visible again.
     */
    private boolean closeOnResume = false;

    public NativeFullscreenActivity() {
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, so onDestroy later sends DESTROY after this CLOSE event.
        super.onBackPressed();
        sendInterstitialEvent(NativeFullscreenAd.INTERSTITIAL_ACTION_CLOSE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the activity to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            View view = setupAdView();
            // setupAdView has already called finish in this case, and the receiver stays
            // unregistered.
            if (view == null) {
                return;
            }

            // Inflated without a parent and then set as the content view.
            View root = getLayoutInflater().inflate(R.layout.native_fullscreen_with_footer, null);
            ViewGroup adFrame = root.findViewById(R.id.native_fullscreen_ad_frame);
            adFrame.addView(view);

            setContentView(root);

            View btnSkip = root.findViewById(R.id.native_fullscreen_btn_skip);
            if (btnSkip != null) {
                btnSkip.setOnClickListener(skipClickListener);
                // The top skip button is shown and the footer skip is hidden; both share the same
                // listener.
                btnSkip.setVisibility(View.VISIBLE);
            }

            View footerSkip = root.findViewById(R.id.native_footer_skip);
            if (footerSkip != null) {
                footerSkip.setOnClickListener(skipClickListener);
                footerSkip.setVisibility(View.GONE);
            }

            // Registered last, so an exception above ends in finish with no receiver to
            // unregister.
            registerCloseReceiver();

        } catch (Exception e) {
            Log.e("WaveInterstitialAct", "onCreate", e);
            FabricLogger.logException(e);
            // Any failure while building the view closes the activity instead of showing a broken
            // ad.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (closeOnResume) {
            // For example, the ad opened while the split variant closes native ads on open;
            // returning to this activity then closes it right away.
            closeAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sent on every destruction, including after a skip or back press has already sent CLOSE.
        sendInterstitialEvent(NativeFullscreenAd.INTERSTITIAL_ACTION_DESTROY);
        unregisterCloseReceiver();
    }

    /**
     * The parcel carries only the ad key, so the loaded ad is looked up in NativeFullscreenAd's
     * static registry by that key. Without an ad the activity finishes and null is returned.
     */
    private View setupAdView() {
        Intent intent = getIntent();

        Parcelable parcelable = intent.getParcelableExtra(NativeFullscreenAd.ARG_INTERSTITIAL);
        if (parcelable == null) {
            Log.w("WaveInterstitialAct", "setupAdView - missing interstitial. Skipping.");
            finish();
            return null;
        }

        // The unparcelled object holds only adKey, which is all getLoadedAd needs.
        NativeFullscreenAd interstitialArg = (NativeFullscreenAd) parcelable;

        // Parcelable does not retain reference to the ad object.
        // Therefore we cache the ad in a registry inside NativeFullscreenAd object and
        // fetch it from there.
        AdResult result = interstitialArg.getLoadedAd();

        // A missing registry entry comes back as AdResult.EMPTY; that, an error result, or a
        // result without a native ad all end here.
        if (null == result || result.error || null == result.nativeAd) {
            // Close activity if ad is missing.
            finish();
            return null;
        }

        NativeAdViewBuilder viewBuilder = new NativeAdViewBuilder(this);
        View view = viewBuilder.build(result.nativeAd,
                R.layout.admob_native_fullscreen_v1);

        // findViewById may return null when the layout has no call_to_action view;
        // decorateCallToAction handles that.
        decorateCallToAction(view.findViewById(R.id.call_to_action));

        return view;
    }

    /**
     * "Decorates" Call to Action button to make it more "clickable" to user.
     */
    private void decorateCallToAction(View ctaButton) {
        if (ctaButton == null) {
            return;
        }

        CallToActionDecorator.decorate(ctaButton);
    }

    private final View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeAd();
        }
    };

    /**
     * finish leads to onDestroy, so a DESTROY event follows this CLOSE event.
     */
    private void closeAd() {
        sendInterstitialEvent(NativeFullscreenAd.INTERSTITIAL_ACTION_CLOSE);
        finish();
    }

    private void registerCloseReceiver() {
        final IntentFilter intentFilter = new IntentFilter(NativeFullscreenAd.ACTION_CLOSE_ON_RESUME);

        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, intentFilter);
        receiverRegistered = true;
    }

    private void unregisterCloseReceiver() {
        // Clearing the flag first makes repeated calls do nothing.
        if (!receiverRegistered) return;
        receiverRegistered = false;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NativeFullscreenAd.ACTION_CLOSE_ON_RESUME.equals(intent.getAction())) {
                // Only sets the flag; the actual close waits for the next onStart.
                closeOnResume = true;
            }
        }
    };

    /**
     * An empty action is left out, so the receiver then reads a null action and does not
     * auto-reload.
     */
    private void sendInterstitialEvent(String action) {
        Intent intent = new Intent(NativeFullscreenAd.EVENT_INTERSTITIAL);
        if (StringUtils.isNotEmpty(action)) {
            intent.putExtra(NativeFullscreenAd.EXTRA_INTERSTITIAL_ACTION, action);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
