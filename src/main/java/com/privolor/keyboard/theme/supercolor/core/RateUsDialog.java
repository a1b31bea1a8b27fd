/*
 * Shows the rate-us prompt, either as a dialog or embedded as a plain fragment. Showing it records
 * the prompt as shown in WaveSettings. The rate button opens the app's store listing, and both
 * buttons close the prompt only when it is showing as a dialog.
 */
package com.privolor.keyboard.theme.supercolor.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.keyboard.theme.utils.ModuleResources;
import com.privolor.keyboard.theme.utils.NetworkUtils;

public class RateUsDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog window exists only in dialog mode; removing its title and making its
        // background transparent leaves only the inflated layout visible.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return inflater.inflate(R.layout.dialog_rate_us, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first showing, so returning to the screen marks it
        // again.
        WaveSettings.markRateUsShown(getContext(), true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.dialog_rate_us_button).setOnClickListener(v -> {
            String url = NetworkUtils.buildMarketUrl(ThemeUtils.getAppPackageName(), null);
            NetworkUtils.openUrl(getContext(), url, "");

            if (getShowsDialog()) {
                dismiss();
            }
        });

        view.findViewById(R.id.dialog_rate_us_close).setOnClickListener(v -> {
            if (getShowsDialog()) {
                dismiss();
            }
        });

        ImageView image = view.findViewById(R.id.dialog_rate_us_image);
        // The star image is looked up by the resource name olw_stars_image through
        // ModuleResources.
        ModuleResources.loadImageDrawable(getContext(), image, "olw_stars_image");
    }
}
