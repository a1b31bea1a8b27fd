/*
 * Dialog (or embedded fragment) shown on exit to remind the user to apply the keyboard theme, with
 * a preview video and two buttons. Its arguments pick one of two modes: KEYBOARD_DETAIL dismisses
 * and clears the exit-popup flag in MainViewModel, while KEYBOARD_DOWNLOAD records the click and
 * opens the keyboard's market page. The arguments also decide whether closing or pressing back
 * posts an app-exit event on the EventBus or only dismisses. Every show and apply click is logged
 * with the first-button type and the caller's "case" value.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.MainActivity;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.core.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.data.VideoStorage;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.FabricLogger;
import com.privolor.keyboard.theme.utils.StringUtils;

public class ForgotApplyKeyboardDialog extends DialogFragment {

    public enum NextScreen{KEYBOARD_DETAIL,KEYBOARD_DOWNLOAD}
    /**
     * Defaults used when the arguments are missing or lack a key: detail mode, and exiting the app
     * on close.
     */
    private NextScreen nextScreen = NextScreen.KEYBOARD_DETAIL;
    private boolean exitOnDismiss = true;

    private AppEventsLogger analyticsLogger;
    private TextView applyButton;
    private String eventParamCase = "";
    private MainViewModel mainViewModel;
    private View closeButton;
    private String cachedType = "";

    private final View.OnClickListener applyClickListener = v -> {

        // The click is logged before any dismissal, so the event still has a context for its
        // logger.
        sendEvent("Popup_Exit", "click_apply");

        if(NextScreen.KEYBOARD_DETAIL.equals(nextScreen)) {
            // Detail mode only resets the exit-popup flag and closes; the user stays in the app.
            mainViewModel.setExitPopupShown(false);
            if (getShowsDialog()) {
                dismiss();
            }
        }
        else {
            AppSettings.setGetKeyboardClicked(getContext());
            // The referrer carries this app's package name and identifier in URL-encoded form, so
            // the store listing can attribute the install to this dialog.
            MainActivity.openUrl(getContext(), AppConstants.keyboardMarketUrl + "&referrer=utm_source%3D" + ThemeUtils.getAppPackageName() + "%26utm_medium%3Dkbt_dialog_exit%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D" + ThemeUtils.getPackageIdentifier());
            if (getShowsDialog()) {
                dismiss();
            }
        }
    };

    private final View.OnClickListener closeClickListener = v -> {

        // When embedded rather than shown as a dialog, close does nothing. With exitOnDismiss the
        // dialog is not dismissed here; the exit event is left to close the app.
        if (getShowsDialog()) {
            if(exitOnDismiss)
                EventBus.getInstance().post(new MainActivity.ExitAppEvent());
            else dismiss();
        }
    };

    private void bindViews(View v) {
        boolean viewDetail = NextScreen.KEYBOARD_DETAIL.equals(nextScreen);
        applyButton = v.findViewById(R.id.keyboard_forgot_btn_apply);
        // Both the button label and the message follow the mode, read from the arguments in
        // onCreateView before this runs.
        applyButton.setText(viewDetail ? R.string.remind_kb_btn_detail : R.string.remind_kb_btn_download);
        applyButton.setOnClickListener(applyClickListener);
        closeButton = v.findViewById(R.id.keyboard_forgot_btn_close);
        closeButton.setOnClickListener(closeClickListener);
        TextView textTitle = v.findViewById(R.id.keyboard_forgot_text);
        textTitle.setText("       " + getString(viewDetail ? R.string.remind_kb_message_detail : R.string.remind_kb_message_download));
    }

    private String getType() {
        // An empty cached value is treated as not loaded, so an empty setting is fetched again on
        // each call.
        if (StringUtils.isEmpty(cachedType))
            cachedType = AppSettings.getFirstButton(getContext());
        return cachedType;
    }

    private String getVideoPath() {
        String id = ThemeUtils.getPackageIdentifier();

        return VideoStorage.getStorageDir(getContext())
                + "videos/"
                + id + ".mp4";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_keyboard_forgot_apply, container);
        // The no-title feature is requested before DialogFragment sets the dialog's content, which
        // requestFeature requires; the transparent background lets the layout's own shape show.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Bundle argsMain = getArguments();
        // Arguments are read here, so every later step (bindViews, events, back handling) sees the
        // configured mode.
        if (argsMain != null) {
            if(argsMain.containsKey("next_screen"))
                nextScreen = (NextScreen) argsMain.getSerializable("next_screen");
            eventParamCase = argsMain.getString("event_param_case", "");
            exitOnDismiss = argsMain.getBoolean("exit_on_dismiss", true);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //assemble the video fragment
        String videoPath = getVideoPath();
        // The child player is swapped in by tag, so a recreated view replaces the previous player
        // instead of adding a second.
        ExoPlayerFragment videoFragment = ExoPlayerFragment.newInstance(videoPath, getPreviewImageKey());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.keyboard_forgot_video, videoFragment, "ExoPlayerFragment");
        transaction.commit();

        bindViews(view);

        //Open screen event
        sendEvent("Popup_Exit", "show");
    }

    /**
     * Everything is kept in the arguments Bundle, so the settings survive recreation.
     * eventParamCase is sent as "case" with every event.
     */
    public static ForgotApplyKeyboardDialog newInstance(NextScreen nextScreen, String eventParamCase, boolean exitOnDismiss) {
        Bundle args = new Bundle();
        args.putSerializable("next_screen", nextScreen);
        args.putString("event_param_case", eventParamCase);
        args.putBoolean("exit_on_dismiss", exitOnDismiss);
        ForgotApplyKeyboardDialog frag = new ForgotApplyKeyboardDialog();
        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press follows the same rule as the close button: post the exit event, or dismiss
        // normally when exitOnDismiss is false.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if(exitOnDismiss)
                    EventBus.getInstance().post(new MainActivity.ExitAppEvent());
                else super.onBackPressed();
            }
        };
    }

    private String getPreviewImageKey() {
        return "preview_img";
    }

    private void sendEvent(String eventName, String action) {
        // Any exception from building or sending the event is logged and reported to FabricLogger,
        // so an analytics failure never interrupts showing the dialog or handling a click.
        try {
            Bundle params = new Bundle();
            params.putString("type", getType());
            params.putString("action", action);
            params.putString("case", eventParamCase);

            getLogger(getContext()).logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("ForgotApplyKeyboard", "sendFbEvent", e);
            FabricLogger.logException(e);
        }
    }

    private AppEventsLogger getLogger(Context context) {
        // The logger is created once from the first context passed in and reused for later events.
        if(null == analyticsLogger)
            analyticsLogger = AppEventsLogger.newLogger(context);
        return analyticsLogger;
    }
}
