/*
 * Schedules a repeating alarm whose broadcast comes back to this receiver. On each broadcast the
 * receiver checks the reward flag and whether the app is in front before it posts a notification.
 * Tapping the notification launches MainActivity with the reward extra.
 */
package com.privolor.keyboard.theme.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.SessionTracker;
import com.privolor.keyboard.theme.supercolor.MainActivity;
import com.privolor.keyboard.theme.supercolor.remoteconfig.RewardFlags;
import com.privolor.keyboard.theme.supercolor.wavenotifications.NotificationHelper;

/**
 * Once a day, while rewards are on and the app is not in front, tells the user a reward is waiting; the tap opens
 * the home screen with the reward (extra_reward_action).
 */
public class DailyReceiver extends BroadcastReceiver {
    private static final int NOTIFICATION_ID = 3001;

    /**
     * Sets the daily alarm unless it is already set.
     */
    public static void schedule(Context context) {
        Intent intent = new Intent(context, DailyReceiver.class);
        // With FLAG_NO_CREATE the call returns an existing matching PendingIntent and never
        // creates one, so a non-null result means request code 0 is already registered for this
        // intent; repeated schedule calls therefore do not stack alarms.
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | immutableFlag()) != null) {
            return;
        }
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent, immutableFlag());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so an alarm that falls due during sleep is delivered at
        // the next wake. The first firing is one day from now, and the inexact repeat lets the
        // system batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // SessionTracker counts started screens, so nothing is posted while any screen of the app
        // is started.
        if (!RewardFlags.get().enabled || SessionTracker.isInForeground()) {
            return;
        }
        Intent open = new Intent(context, MainActivity.class)
                .putExtra("extra_reward_action", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.getChannelId(context))
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(context.getString(R.string.daily_reward))
                .setContentText(context.getString(R.string.daily_reward_ready))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag()));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }

    private static int immutableFlag() {
        // FLAG_IMMUTABLE exists only from API 23; below that, 0 adds no flag.
        return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
