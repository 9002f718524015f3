package com.meltavex.meltavex2.ui.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;

import java.util.Calendar;

/**
 * Schedules the daily long-term memory reminder. An inexact daily alarm at the chosen time wakes
 * BYNotificationReceiver, which posts the reminder on the channel "channel_1". The switch and the
 * time live in the app's preferences file (notifications_enabled, notifications_time "H:M").
 */
public class BYNotificationCenter {

    static final String CHANNEL_ID = "channel_1";
    private static final int ALARM_REQUEST_CODE = 1;

    /**
     * Creates the channel and, when the reminder is switched on, schedules it at the stored time.
     * Runs while the database is created or upgraded, so it must not use the database.
     */
    public static void initNotificationService(Context context) {
        if (context == null) {
            return;
        }
        createNotificationChannel(context);
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(context);
        if (prefs.isNotificationsEnabled()) {
            String[] time = prefs.getNotificationsTime().split(":");
            setNotificationTime(Integer.valueOf(time[0].trim()), Integer.valueOf(time[1].trim()), context);
        }
    }

    /**
     * Schedules the reminder every day at hour:minute, replacing an earlier schedule. The first
     * reminder comes today if that time is still ahead, else tomorrow.
     */
    public static void setNotificationTime(int hour, int minute, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getAlarmIntent(context);
        alarmManager.cancel(alarmIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Stops the daily reminder and removes a reminder that is still shown.
     */
    public static void cancelNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getAlarmIntent(context);
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
        NotificationManagerCompat.from(context).cancel(BYNotificationReceiver.NOTIFICATION_ID);
    }

    /**
     * False when the user has blocked the app's notifications or the given channel. A channel
     * that does not exist yet counts as enabled, because it is created with default importance.
     */
    public static boolean isNotificationChannelEnabled(Context context, String channelId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /**
     * Creates the reminder channel (Android 8 and later); creating it again changes nothing the
     * user has set.
     */
    static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.notification_channel_description));
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), BYNotificationReceiver.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(), ALARM_REQUEST_CODE, intent,
                pendingIntentFlags());
    }

    static int pendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
