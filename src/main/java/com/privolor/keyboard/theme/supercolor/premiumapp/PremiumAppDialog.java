/*
 * Builds a two-button AlertDialog. The positive button builds a store URL from the premium app
 * name in ThemeUtils and opens it. The negative button has no listener, so it only dismisses the
 * dialog.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.core.ThemeUtils;
import com.privolor.keyboard.theme.utils.NetworkUtils;

/**
 * Offers the premium app; its button opens the app's store page.
 */
public class PremiumAppDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is read inside the click lambda, at tap time, for both the name lookup and
        // the URL opening.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.premium_app_title)
                .setMessage(R.string.premium_app_message)
                .setPositiveButton(R.string.premium_app_get, (dialog, which) -> NetworkUtils.openUrl(getActivity(),
                        NetworkUtils.buildMarketUrl(ThemeUtils.getPremiumAppName(getActivity())), null))
                .setNegativeButton(R.string.text_not_now, null)
                .create();
    }
}
