/*
 * Posts the reminders to set the keyboard or the wallpaper, and receives the alarm that prompts
 * the application to decide whether to post one. scheduleReminders sets a one-shot RTC alarm a day
 * ahead that broadcasts back to this receiver. onReceive passes the decision to the application if
 * it implements ReminderCheck. Each reminder uses its own id both as notification id and as
 * request code of its tap intent, so each one replaces only its own earlier copy. Posting either
 * reminder records in WaveSettings that a reminder was shown.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications.local;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.MainActivity;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.keyboard.theme.supercolor.wavenotifications.NotificationHelper;

/**
 * The local reminders to set the keyboard or the wallpaper. A reminder's tap opens the home screen with its action
 * (extra_local_notification_action). The app checks for a reminder to post (ReminderCheck) when the alarm that
 * scheduleReminders sets goes off.
 */
public class LocalNotifier extends BroadcastReceiver {
    /**
     * These ids differ so that the keyboard and wallpaper reminders do not overwrite each other's
     * notification or tap intent.
     */
    private static final int KEYBOARD_REMINDER_ID = 2001;
    private static final int WALLPAPER_REMINDER_ID = 2002;
    private static final long REMIND_AFTER_MILLIS = AlarmManager.INTERVAL_DAY;

    /**
     * The application's check for a reminder to post.
     */
    public interface ReminderCheck {
        void checkReminders();
    }

    /**
     * Sets the reminder check for a day after the user last saw the home screen (replacing an earlier one).
     */
    public static void scheduleReminders(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same intent are used every time, so the pending intent matches
        // and set replaces the earlier alarm instead of adding another.
        PendingIntent check = PendingIntent.getBroadcast(context, 0, new Intent(context, LocalNotifier.class),
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        // RTC does not wake the device, so an alarm that falls due while the device sleeps goes
        // off when it next wakes. Called at time T, the check is due at T + 86,400,000 ms.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + REMIND_AFTER_MILLIS, check);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context application = context.getApplicationContext();
        // If the application does not implement ReminderCheck, the alarm does nothing.
        if (application instanceof ReminderCheck) {
            ((ReminderCheck) application).checkReminders();
        }
    }

    public static void showRemindKeyboardNotification(Context context, String action) {
        notify(context, KEYBOARD_REMINDER_ID, R.string.remind_kb_notification_title,
                R.string.remind_kb_notification_text, action);
    }

    public static void showRemindWallpaperNotification(Context context, String action) {
        notify(context, WALLPAPER_REMINDER_ID, R.string.remind_lw_notification_title,
                R.string.remind_lw_notification_text, action);
    }

    private static void notify(Context context, int id, int titleId, int textId, String action) {
        // CLEAR_TOP brings an existing MainActivity to the top instead of stacking another one.
        // NEW_TASK is set because the context here need not be an activity.
        Intent open = new Intent(context, MainActivity.class)
                .putExtra("extra_local_notification_action", action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // getChannelId makes sure the channel exists on API 26 and up before the notification is
        // built on it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.getChannelId(context))
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(context.getString(titleId))
                .setContentText(context.getString(textId))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag()));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
        WaveSettings.setRemindNotificationShown(context);
    }

    private static int immutableFlag() {
        // FLAG_IMMUTABLE exists from API 23; below that no flag is added.
        return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
