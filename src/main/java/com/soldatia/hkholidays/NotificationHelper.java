/*
 * Runs the daily reminder. scheduleRepeatingRTCNotification sets an inexact daily RTC_WAKEUP alarm
 * whose broadcast reaches AlarmReceiver. AlarmReceiver posts the reminder notification, or cancels
 * the alarm when REMINDER is off. BootReceiver schedules the alarm again after a reboot, and can
 * be switched on or off as a component. Only the process that scheduled the alarm holds the alarm
 * manager and broadcast in the static fields, which is why the receiver cancels through a rebuilt
 * broadcast instead.
 */
package com.soldatia.hkholidays;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Calendar;

/**
 * The daily reminder: a repeating RTC alarm, its notification, and the boot receiver that schedules it again
 */
public class NotificationHelper {
    /**
     * Request code of both the alarm broadcast and the notification's tap intent, and also the
     * notification id.
     */
    public static final int ALARM_TYPE_RTC = 100;
    public static final String CHANNEL_ID = "reminder";
    /**
     * Set only by scheduleRepeatingRTCNotification, so both are null in a process that never
     * scheduled the alarm.
     */
    public static AlarmManager alarmManagerRTC;
    public static PendingIntent alarmIntentRTC;

    public static void scheduleRepeatingRTCNotification(Context context, int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        // A time already past today moves to tomorrow: at 09:30, 8:00 becomes 8:00 tomorrow, while
        // 10:00 stays today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmIntentRTC = alarmIntent(context);
        alarmManagerRTC = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManagerRTC.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntentRTC);
    }

    /**
     * The reminder's alarm broadcast; the same one in every process, so any of them can cancel it
     */
    private static PendingIntent alarmIntent(Context context) {
        // The same request code and target component give an equal PendingIntent each time, which
        // is what lets cancel match the scheduled one.
        return PendingIntent.getBroadcast(context, ALARM_TYPE_RTC, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancelAlarmRTC() {
        if (alarmManagerRTC != null) {
            // Does nothing when this process never scheduled the alarm; AlarmReceiver then cancels
            // it on its next firing.
            alarmManagerRTC.cancel(alarmIntentRTC);
        }
    }

    public static void enableBootReceiver(Context context) {
        setBootReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableBootReceiver(Context context) {
        setBootReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setBootReceiverState(Context context, int state) {
        // DONT_KILL_APP keeps the app's process running through the change.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootReceiver.class),
                state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Posts the reminder while REMINDER is on, else cancels its alarm; a tap opens MainActivity with the "tapOnNotification" extra
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Preferences.getConfigInt(context, "REMINDER") != 1) { // switched off in a process that did not schedule it
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent open = new Intent(context, MainActivity.class);
            open.putExtra("tapOnNotification", "tapOnNotification");
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.reminder_text))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, ALARM_TYPE_RTC, open,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Needed from Android 8 on, where a notification without a channel is not shown.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.pref_reminder), NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId(CHANNEL_ID);
            }
            // A fixed id makes each day's reminder replace the one before instead of stacking.
            manager.notify(ALARM_TYPE_RTC, builder.build());
        }
    }

    /**
     * Schedules the reminder again after a reboot, from REMINDER and REMINDER_TIME
     */
    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                    && Preferences.getConfigInt(context, "REMINDER") == 1) {
                int reminderTime = Preferences.getConfigInt(context, "REMINDER_TIME");
                // REMINDER_TIME holds minutes after midnight. An unset value reads -1 and falls
                // back to 480, which is 8:00; a value of 1290 would give 21:30.
                if (reminderTime < 0) reminderTime = 480;
                scheduleRepeatingRTCNotification(context, reminderTime / 60, reminderTime % 60);
            }
        }
    }
}
