package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.privolor.diamond.live.wallpaper.R;

/**
 * Shown when the user denied a permission the call screen needs: explains it and opens the app's settings page,
 * where it can be granted.
 */
public class GuideUserToPermissionsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.guide_permissions_text)
                .setPositiveButton(R.string.guide_permissions_open, (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + requireContext().getPackageName()))))
                .setNegativeButton(R.string.text_not_now, null)
                .create();
    }
}
