/*
 * Settings live only in the arguments Bundle that newInstance fills, and small getters read them
 * back. onCreateDialog makes a titleless, transparent window whose back key goes through close().
 * onCreateView picks the message and button text from the next screen and logs "show". The apply
 * button logs, records the apply click only for WALLPAPER_APPLY, asks the activity's MainViewModel
 * to open the wallpaper screen, then dismisses.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.MainActivity;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.keyboard.theme.utils.StringUtils;

/**
 * Reminder popup for the live wallpaper, the twin of ForgotApplyKeyboardDialog: its button opens the wallpaper
 * screen, to look at the wallpaper (WALLPAPER_DETAIL) or to apply it (WALLPAPER_APPLY). With exitAfter, close and
 * back exit the app; otherwise they only dismiss.
 */
public class ForgotApplyWallpaperDialog extends DialogFragment {

    public enum NextScreen {WALLPAPER_DETAIL, WALLPAPER_APPLY}

    /**
     * Values go into fragment arguments, which the framework restores when the fragment is
     * recreated. The enum is stored as a Serializable.
     */
    public static ForgotApplyWallpaperDialog newInstance(String wallpaperTheme, NextScreen nextScreen, boolean exitAfter,
                                                         String caseName) {
        Bundle args = new Bundle();
        args.putString("wallpaper_theme", wallpaperTheme);
        args.putSerializable("next_screen", nextScreen);
        args.putBoolean("exit_after", exitAfter);
        args.putString("event_param_case", caseName);
        ForgotApplyWallpaperDialog dialog = new ForgotApplyWallpaperDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private NextScreen nextScreen() {
        // If next_screen was never set, this returns null. onCreateView then treats the dialog as
        // the apply variant.
        return (NextScreen) getArguments().getSerializable("next_screen");
    }

    private boolean exitAfter() {
        return getArguments().getBoolean("exit_after");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous subclass routes the back key through close(), so back follows exitAfter
        // instead of just cancelling.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                close();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wallpaper_forgot_apply, container, false);
        // Calling equals on the constant is null-proof: a missing next screen gives detail=false.
        boolean detail = NextScreen.WALLPAPER_DETAIL.equals(nextScreen());
        String theme = getArguments().getString("wallpaper_theme");
        TextView text = view.findViewById(R.id.wallpaper_forgot_text);
        // A null or empty theme name is replaced with the generic "this wallpaper" text before it
        // fills the message's placeholder.
        text.setText(getString(detail ? R.string.remind_lw_message_detail : R.string.remind_lw_message_apply,
                StringUtils.isEmpty(theme) ? getString(R.string.remind_lw_this_wallpaper) : theme));
        TextView apply = view.findViewById(R.id.wallpaper_forgot_btn_apply);
        apply.setText(detail ? R.string.remind_lw_btn_detail : R.string.remind_lw_btn_apply);
        apply.setOnClickListener(v -> {
            sendEvent("click_apply");
            // Only the apply variant records the exit-popup apply click. The detail variant leaves
            // that flag untouched.
            if (!detail) {
                WaveSettings.setPopupExitApplyLwClicked(getContext());
            }
            // The view model is scoped to the activity, so this reaches the same MainViewModel the
            // activity uses. Both variants make the same call.
            ViewModelProviders.of(getActivity()).get(MainViewModel.class).openWallpaperScreen(false);
            dismiss();
        });
        view.findViewById(R.id.wallpaper_forgot_btn_close).setOnClickListener(v -> close());
        sendEvent("show");
        return view;
    }

    private void close() {
        // With exitAfter, the dialog posts the exit event and does not dismiss itself. Otherwise
        // it only dismisses.
        if (exitAfter()) {
            EventBus.getInstance().post(new MainActivity.ExitAppEvent());
        } else {
            dismiss();
        }
    }

    /**
     * Each event is named "Popup_Exit" and carries type "lw", the action (e.g. "show" or
     * "click_apply") and the case name passed to newInstance.
     */
    private void sendEvent(String action) {
        Bundle params = new Bundle();
        params.putString("type", "lw");
        params.putString("action", action);
        params.putString("case", getArguments().getString("event_param_case"));
        AppEventsLogger.newLogger(getContext()).logEvent("Popup_Exit", params);
    }
}
