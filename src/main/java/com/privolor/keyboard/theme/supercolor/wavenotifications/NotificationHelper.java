/*
 * Picks the first notification in the cached config whose campaign is not in the stored set of
 * shown campaigns, and shows it in a WaveNotificationDialog. It records that campaign first, so
 * the same notification is not picked again. shouldShow and show both work out the pick afresh
 * from the config and the default shared preferences, so nothing is held between calls.
 * buildEventParams turns a notification into analytics parameters. getChannelId creates the
 * notification channel on API 26 and up before returning its id.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import java.util.HashSet;
import java.util.Set;

/**
 * The server's notifications (from the cached config) shown in the app, each once, and the app's notification
 * channel.
 */
public class NotificationHelper {
    /**
     * The default-preferences key that holds the set of campaigns already shown.
     */
    private static final String KEY_SHOWN_CAMPAIGNS = "shown_notification_campaigns";
    private static final String CHANNEL_ID = "wave_notifications";

    public static boolean shouldShow(Context context) {
        return nextNotification(context) != null;
    }

    /**
     * Shows the next unshown notification in a dialog on the given screen.
     */
    public void show(Context context) {
        WaveNotification notification = nextNotification(context);
        // Without a FragmentActivity, or once its state is saved (when committing the dialog would
        // throw), nothing is shown and nothing is recorded.
        if (notification == null || !(context instanceof FragmentActivity)
                || ((FragmentActivity) context).getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // The set is copied because the one returned by getStringSet must not be modified. The
        // campaign is saved before the dialog opens, so it counts as shown even if the user never
        // answers.
        Set<String> shown = new HashSet<>(shownCampaigns(context));
        shown.add(notification.campaign);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(KEY_SHOWN_CAMPAIGNS, shown).apply();

        Bundle args = new Bundle();
        args.putSerializable("extra_notification_data", notification);
        WaveNotificationDialog dialog = new WaveNotificationDialog();
        dialog.setArguments(args);
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "WaveNotificationDialog");
    }

    private static WaveNotification nextNotification(Context context) {
        ConfigResponse config = ConfigResponse.load(context);
        if (config.notifications == null) {
            return null;
        }
        Set<String> shown = shownCampaigns(context);
        // Config order decides which notification comes next: with campaigns A, B and C, and A
        // already shown, B is returned.
        for (WaveNotification notification : config.notifications) {
            if (!shown.contains(notification.campaign)) {
                return notification;
            }
        }
        return null;
    }

    private static Set<String> shownCampaigns(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(KEY_SHOWN_CAMPAIGNS, new HashSet<>());
    }

    public static Bundle buildEventParams(String action, WaveNotification notification) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("campaign", notification.campaign);
        params.putString("category", notification.category);
        params.putString("type", notification.actionType);
        return params;
    }

    /**
     * The channel the app's notifications are posted on, created on first use.
     */
    public static String getChannelId(Context context) {
        // Channels exist only from API 26. Creating a channel with an existing id does not add a
        // second one, so this can run before each notification.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return CHANNEL_ID;
    }
}
