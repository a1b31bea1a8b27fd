/*
 * Builds an alert from the notification that NotificationHelper.show puts in its arguments. The
 * alert shows the notification's localized text. Its open button logs an "open" event and then
 * opens the target package's store page. Its not-now button only closes the dialog.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.theme.utils.NetworkUtils;

/**
 * A server notification about another app (a keyboard theme or another app): its text, and a button that opens
 * the app's store page.
 */
public class WaveNotificationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the serialized notification under the same key that NotificationHelper.show
        // writes. The dialog relies on those arguments being set before it is shown.
        WaveNotification notification = (WaveNotification) getArguments().getSerializable("extra_notification_data");
        return new AlertDialog.Builder(getActivity())
                .setMessage(notification.getLocalizedText())
                .setPositiveButton(R.string.notification_open, (dialog, which) -> {
                    AppEventsLogger.newLogger(getActivity())
                            .logEvent("Notification", NotificationHelper.buildEventParams("open", notification));
                    NetworkUtils.openUrl(getActivity(), NetworkUtils.buildMarketUrl(notification.targetPackage), null);
                })
                .setNegativeButton(R.string.text_not_now, null)
                .create();
    }
}
