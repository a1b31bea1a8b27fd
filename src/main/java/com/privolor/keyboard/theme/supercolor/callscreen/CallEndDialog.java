/*
 * Shows a dialog-style screen after a phone call with caller details, call and message shortcuts
 * and a native ad slot. onCreate loads the layout from CallEndConfig, binds views in initViews and
 * subscribes to the ad result from CallEndViewModel. It then shows either call statistics or a
 * greyed "locked" panel, depending on OverlayPermissionUtil.hasPermissions. The unlock button
 * requests permissions with request code 1337, and both onRequestPermissionsResult and
 * onActivityResult route back through refreshCallState. Call details come from CallScreenPrefs and
 * the launching intent, and the caller name comes from a contacts lookup. Every button logs a
 * Facebook app event before acting.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.MainActivity;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdViewFactory;
import com.privolor.keyboard.theme.supercolor.config.CallEndConfig;
import com.privolor.keyboard.theme.utils.FabricLogger;
import com.privolor.keyboard.theme.utils.ModuleResources;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.util.EventsConstants;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CallEndDialog extends FragmentActivity {

    private static final String TAG = "CallEndDialog";
    /**
     * Set by PhoneCallService: whether the call rang and was never answered, and when it began, in
     * epoch milliseconds as text.
     */
    static final String EXTRA_MISSED = "extra_missed";
    static final String EXTRA_CALL_TIME = "extra_call_time";
    /**
     * True only when the launching intent's EXTRA_MISSED extra was true; it switches the
     * missed-call label to pink text.
     */
    private boolean missed;
    /**
     * Shown in callerIdText; it falls back to the raw number when no contact matches.
     */
    private String callerName;
    /**
     * An empty value means the number is unknown: the call button then opens the call log and the
     * message button opens a generic share chooser.
     */
    private String phoneNumber;
    /**
     * Raw text from EXTRA_CALL_TIME; it stays null when the extra is absent.
     */
    private String callTime;
    private ImageView callerImage;
    private TextView callerIdText;
    private TextView missedCallText;
    private TextView timeText;
    private ImageView callerIcon;
    private TextView callButtonText;
    private TextView messageText;

    /**
     * The callStatsGroup, dataLayout, and some other views are null-checked before use, since the
     * layout chosen by CallEndConfig may omit them.
     */
    private ViewGroup callStatsGroup;
    private ViewGroup callAndMessageLayout;
    private ViewGroup dataLayout;
    private ViewGroup lockedParent;
    private RelativeLayout callButton;
    private RelativeLayout messageButton;
    private CallEndViewModel viewModel;
    private FrameLayout adContainer;
    private AppEventsLogger eventsLogger;
    private View watermarkView;
    private ViewGroup unlockedRewardGroup;
    private ViewGroup lockedCongratsGroup;
    private View unlockButton;
    private CallEndConfig config;

    /**
     * Starting with empty strings lets the isEmpty checks treat the caller as unknown until
     * readCallDetails fills these fields.
     */
    public CallEndDialog() {
        phoneNumber = "";
        callerName = "";
        missed = false;
    }

    /**
     * Returns the display name of the first matching contact, or null when the number is empty,
     * the query returns no cursor, or nothing matches.
     */
    public static String getContactName(Context context, String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) return null;
        String name = null;
        ContentResolver cr = context.getContentResolver();
        // Uri.encode escapes characters such as '+' or '#' so the number survives as a single path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) return null;
        if (cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            name = cursor.getString(nameIndex);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return name;
    }

    /**
     * Re-evaluates the screen after a permission flow. Without permission it returns silently;
     * with it, it starts PhoneCallService and then picks a branch on phoneNumber.
     */
    private void refreshCallState() {
        if (OverlayPermissionUtil.hasPermissions(this)) {
            startCallService();
        } else {
            return;
        }

        logFacebookEvent("Caller_Animations_Dialog", "call_status_dialog_activated");

        // phoneNumber is only filled by readCallDetails. If that has not run yet, it still holds
        // the empty string from the constructor and this branch is taken.
        if (StringUtils.isEmpty(phoneNumber)) {

            // When congrats is enabled, the screen stays open and shows the congrats group in
            // place of the unlock button; otherwise the activity closes.
            if (config.congratsEnabled) {
                showUnlockedState();
            } else {
                finish();
            }
        } else {
            readCallDetails();
            updateCallInfo();
            setLockedVisible(false);
            setStatsVisible(true);
        }
    }

    /**
     * Closes the guide dialog, found by the tag used in showPermissionDialog, once the permission
     * flow returns. Any failure is only logged.
     */
    private void dismissPermissionDialog() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("GuideUserToPermissionsDialog");
            if (fragment == null) return;

            if (fragment instanceof GuideUserToPermissionsDialog) {
                ((GuideUserToPermissionsDialog) fragment).dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissAskForPermissionDialog", e);
        }

    }

    private void openRewardScreen() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, delivering the extras
        // to it rather than stacking a new copy.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainActivity.putExtra("extra_skip_startup_ad", true);
        mainActivity.putExtra("extra_reward_action", true);
        startActivity(mainActivity);
    }

    private void openCallLog() {
        Intent callLogIntent = new Intent();
        callLogIntent.setAction(Intent.ACTION_VIEW);
        // Setting the call-log MIME type on an ACTION_VIEW intent asks the system to open a call
        // history viewer.
        callLogIntent.setType(CallLog.Calls.CONTENT_TYPE);
        startActivity(callLogIntent);
    }

    private void openCallScreenThemes() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity on a fresh task, discarding whatever that
        // task held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra_skip_startup_ad", true);
        intent.putExtra("extra_open_call_screen_themes", true);
        startActivity(intent);
    }

    /**
     * Any exception is logged and swallowed, so fields set before the failure keep their new
     * values and the rest keep their old ones.
     */
    private void readCallDetails() {
        try {
            phoneNumber = CallScreenPrefs.getLastPhoneNumber(this);
            missed = getIntent().getBooleanExtra(EXTRA_MISSED, false);
            callTime = getIntent().getStringExtra(EXTRA_CALL_TIME);
            String storedCallerName = getContactName(this, phoneNumber);
            if (StringUtils.isEmpty(storedCallerName)) {
                callerName = phoneNumber;
            } else {
                callerName = storedCallerName;
            }
        } catch (Exception e) {
            Log.e(TAG, "readCallDetails", e);
        }
    }

    private void startCallService() {
        PhoneCallService.start(getApplicationContext());
    }

    private void showPermissionDialog() {
        new GuideUserToPermissionsDialog().show(getSupportFragmentManager(), "GuideUserToPermissionsDialog");
    }

    /**
     * Shows the congrats group and hides the unlock button; each view is skipped when the layout
     * lacks it.
     */
    private void showUnlockedState() {
        if (lockedCongratsGroup != null) {
            lockedCongratsGroup.setVisibility(View.VISIBLE);
        }
        if (unlockButton != null) {
            unlockButton.setVisibility(View.GONE);
        }
    }

    private void observeAds() {
        // Bound to this activity's lifecycle, so showAdIfReady only runs while the activity is
        // started and the observer is dropped on destroy.
        viewModel.getAdResult().observe(this, this::showAdIfReady);
    }

    /**
     * Requires initViews to have run, because it dereferences the bound TextViews and ImageView
     * without null checks.
     */
    private void updateCallInfo() {
        if (StringUtils.isEmpty(callerName)) {
            callerIdText.setVisibility(View.GONE);
        } else {
            callerIdText.setVisibility(View.VISIBLE);
            callerIdText.setText(callerName);
        }

        DateTime callDateTime;
        try {
            // Long.parseLong also throws NumberFormatException for null, so a missing or malformed
            // extra falls back to the current time in the default zone.
            callDateTime = new DateTime(Long.parseLong(callTime));
        } catch (NumberFormatException e) {
            callDateTime = new DateTime(DateTimeZone.getDefault());
        }
        // For example, 1700000000000 ms formats as the hour and minute in the device's zone, such
        // as "22:13" for UTC; the 24-hour pattern never adds AM/PM.
        String callTimeStr = callDateTime.toString("HH:mm", Locale.getDefault());
        timeText.setText(getString(R.string.caller_stats_time_of_call, callTimeStr));

        // When the call was not missed, the label keeps whatever text and colour the layout
        // defines.
        if (missed) {
            missedCallText.setText(R.string.caller_stats_call_missed);
            missedCallText.setTextColor(ContextCompat.getColor(this, R.color.text_pink));
        }

        // The labels and icon mirror the click handlers: without a number, the buttons lead to the
        // call log and a share chooser.
        if (StringUtils.isEmpty(phoneNumber)) {
            callButtonText.setText(R.string.caller_stats_call_log);
            callerIcon.setImageResource(R.drawable.ic_call_log);
            messageText.setText(R.string.caller_stats_messages);
        } else {
            callButtonText.setText(R.string.caller_stats_call);
            callerIcon.setImageResource(R.drawable.ic_call);
            messageText.setText(R.string.caller_stats_message);
        }
    }

    /**
     * Binds every view the rest of the class uses and wires the click handlers. It must run before
     * setStatsVisible, setLockedVisible or updateCallInfo.
     */
    public void initViews() {
        findViewById(R.id.btnClose).setOnClickListener((View v) -> {
            logFacebookEvent("Caller_Animations_Dialog", "call_status_dialog_click_close");
            finish();
        });

        this.dataLayout = findViewById(R.id.dataLayout);
        this.missedCallText = findViewById(R.id.missed_call);
        this.timeText = findViewById(R.id.time);
        this.callerIdText = findViewById(R.id.caller_id);

        this.callerImage = findViewById(R.id.caller_image);
        ModuleResources.loadImageDrawable(this, callerImage, "image_caller");

        this.callAndMessageLayout = findViewById(R.id.call_and_message_layout);
        this.callerIcon = findViewById(R.id.caller_icon);
        this.callButtonText = findViewById(R.id.call_button_textview);
        this.messageText = findViewById(R.id.message_textview);

        this.adContainer = findViewById(R.id.adContainer);
        this.watermarkView = findViewById(R.id.dialog_call_end_watermark);
        if (watermarkView != null) {
            // The watermark stays hidden until addAdView places an ad, so it never shows over an
            // empty slot.
            watermarkView.setVisibility(View.INVISIBLE);
        }
        this.messageButton = findViewById(R.id.messageButton);
        this.callButton = findViewById(R.id.callButton);
        this.callButton.setOnClickListener((View v) -> {
            logFacebookEvent("Caller_Animations_Dialog", "call_status_dialog_click_call");
            if (StringUtils.isEmpty(phoneNumber)) {
                openCallLog();
            } else {
                dialNumber(phoneNumber);
            }
        });

        // With a number, an sms: URI pre-addresses a messaging app; without one, an empty
        // text/plain ACTION_SEND lets the user pick any sharing target. A missing handler is
        // logged rather than crashing.
        this.messageButton.setOnClickListener((View v) -> {
            logFacebookEvent("Caller_Animations_Dialog", "call_status_dialog_click_message");
            try {
                if (StringUtils.isNotEmpty(phoneNumber)) {
                    Uri smsUri = Uri.fromParts("sms", phoneNumber, null);
                    Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
                    startActivity(Intent.createChooser(intent, getString(R.string.caller_stats_message)));
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getString(R.string.caller_stats_message)));
                }
            } catch (ActivityNotFoundException e) {
                FabricLogger.logException(e);
                Log.e(TAG, "messageButton", e);
            }
        });

        this.callStatsGroup = findViewById(R.id.dialog_call_end_call_stats);

        this.unlockedRewardGroup = findViewById(R.id.dialog_call_end_unlocked_reward);
        // The unlocked-reward group starts hidden and is not shown anywhere else in this class.
        unlockedRewardGroup.setVisibility(View.GONE);

        lockedParent = findViewById(R.id.dialog_call_end_locked_parent);
        ViewGroup lockedRewardParent = findViewById(R.id.dialog_call_end_locked_reward_parent);
        lockedCongratsGroup = findViewById(R.id.dialog_call_end_locked_congrats_group);

        ImageView gemImg = findViewById(R.id.dialog_call_end_collect_gems);
        ModuleResources.loadImageDrawable(this, gemImg, "ic_wp_gem");

        ImageView lockedImg = findViewById(R.id.dialog_call_end_locked_image);
        ModuleResources.loadImageDrawable(this, lockedImg, "image_caller");

        // Make grey scale
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 removes all colour, so the locked preview shows the caller image in
        // grey.
        matrix.setSaturation(0);
        lockedImg.setColorFilter(new ColorMatrixColorFilter(matrix));

        unlockButton = findViewById(R.id.dialog_call_end_locked_btn_unlock);
        unlockButton.setOnClickListener(v -> {
            logFacebookEvent("Caller_Animations_Dialog", "call_status_dialog_click_enable");
            // The same request code 1337 is the only one onRequestPermissionsResult acts on.
            OverlayPermissionUtil.requestPermissions(this, 1337);
        });

        TextView settingsBtn = findViewById(R.id.dialog_call_end_bottom_btn_settings);
        View settingsBtnTop = findViewById(R.id.dialog_call_end_top_btn_settings);
        View gemsBtn = findViewById(R.id.dialog_call_end_bottom_btn_gems);
        if (settingsBtn != null) {
            int settingsIconRes = ModuleResources.resolveDrawableId(this, "call_end_img_settings");
            // Only a positive id is applied; otherwise the button keeps the icon from its layout.
            if (settingsIconRes > 0) {
                // The icon goes in the top slot, so it sits above the button's text.
                settingsBtn.setCompoundDrawablesWithIntrinsicBounds(0, settingsIconRes, 0, 0);
            }

            settingsBtn.setOnClickListener(settingsClickListener);
            settingsBtnTop.setOnClickListener(settingsClickListener);
        }

        if (gemsBtn != null) {
            gemsBtn.setOnClickListener(v -> {
                logFacebookEvent("Caller_Animations_Dialog", "call_status_dialog_click_gems30");
                openRewardScreen();
                finish();
            });
        }

    }

    /**
     * Shared by the top and bottom settings buttons, so both log the same action and open the
     * call-screen themes.
     */
    private View.OnClickListener settingsClickListener = v -> {
        logFacebookEvent("Caller_Animations_Dialog", "call_status_dialog_click_settings");
        openCallScreenThemes();
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshCallState();
        dismissPermissionDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = CallEndConfig.getInstance();
        setContentView(config.layoutId);
        // The window spans the full width but only as tall as its content, so it shows as a dialog
        // over whatever lies beneath.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // prevent user from closing by clicking non dialog area
        setFinishOnTouchOutside(false);

        viewModel = ViewModelProviders.of(this).get(CallEndViewModel.class);
        initViews();
        observeAds();

        // With permission, stats show at once with call details; without it, only the locked panel
        // shows and the call fields stay empty.
        if (OverlayPermissionUtil.hasPermissions(this)) {
            setLockedVisible(false);
            setStatsVisible(true);
            readCallDetails();
            updateCallInfo();
            logFacebookEvent("Caller_Animations_Dialog", "call_status_dialog_enabled_show");
        } else {
            setLockedVisible(true);
            setStatsVisible(false);
            logFacebookEvent("Caller_Animations_Dialog", "call_status_dialog_disabled_show");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1337) return;

        if (permissions.length > 0) {
            // On API 23 and up, any single denied entry opens the guide dialog and skips the
            // refresh; on older versions the refresh always runs.
            if (Build.VERSION.SDK_INT >= 23) {
                boolean missingPermission = false;

                // Any denied permission: guide the user to grant it
                for (int result : grantResults) {
                    if (PackageManager.PERMISSION_DENIED == result) {
                        missingPermission = true;
                    }
                }
                if (missingPermission) {
                    showPermissionDialog();
                    return;
                }
            }
            refreshCallState();
        } else {
            // Request may have been interrupted.
            Log.d(TAG, "onRequestPermissionsResult - empty result. Request may have been interrupted.");
        }
    }

    /**
     * The stats group and dataLayout are optional in the layout, but callerImage and
     * callAndMessageLayout must exist.
     */
    private void setStatsVisible(boolean visible) {
        if (this.callStatsGroup != null) {
            callStatsGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        callerImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (dataLayout != null) {
            dataLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        callAndMessageLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignores null results and results still loading. An ad is added only when the result has no
     * error and carries a native ad. The event is logged in either case, tagged by the current
     * permission state.
     */
    public void showAdIfReady(AdResult adResult) {
        if (adResult == null || adResult.loading) return;

        if (!adResult.error && adResult.hasNativeAd()) {
            addAdView(adResult.nativeAd);
        }

        logFacebookEvent("Caller_Animations_Dialog",
                OverlayPermissionUtil.hasPermissions(this) ?
                        "call_status_dialog_enabled_ad_show" :
                        "call_status_dialog_disabled_ad_show"
        );
    }

    /**
     * removeAllViews makes a later ad result replace the previous ad rather than stacking under
     * it.
     */
    private void addAdView(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
        NativeAdViewFactory adViewFactory = new NativeAdViewFactory(this);
        View adView = adViewFactory.createView(nativeAd, R.layout.admob_caller_ad);

        adContainer.removeAllViews();
        adContainer.addView(adView);
        if (watermarkView != null) {
            watermarkView.setVisibility(View.VISIBLE);
        }
    }

    private void setLockedVisible(boolean visible) {
        lockedParent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void dialNumber(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number pre-filled but places no call, so no call
        // permission is needed.
        Uri number = Uri.parse("tel:" + phoneNumber);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    }

    /**
     * Each event is sent under the screen name with the action and the after-call location as
     * parameters. Any logging failure is caught and reported, never thrown to the caller.
     */
    private void logFacebookEvent(String screen, String action) {
        try {
            Bundle params = new Bundle();
            params.putString("action", action);
            params.putString("location", EventsConstants.OpenLocation.AFTER_CALL.getValue());
            getEventsLogger(this).logEvent(screen, params);
        } catch (Exception e) {
            Log.e(TAG, "sendFbEvent", e);
            FabricLogger.logException(e);
        }
    }

    /**
     * The logger is created lazily on first use and then reused for the activity's lifetime.
     */
    private AppEventsLogger getEventsLogger(Context context) {
        if (eventsLogger == null) {
            eventsLogger = AppEventsLogger.newLogger(context);
        }
        return eventsLogger;
    }
}
