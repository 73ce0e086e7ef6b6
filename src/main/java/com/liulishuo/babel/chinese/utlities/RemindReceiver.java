/*
 * Schedules a daily reminder alarm and posts a notification when it fires. scheduleReminder first
 * cancels the earlier alarm, then sets a new one only when reminders are on and ReminderSettings
 * has a time. On Android O and later, onReceive creates the notification channel before building
 * the notification; tapping it opens the app when a launch intent exists.
 */
package com.liulishuo.babel.chinese.utlities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.liulishuo.babel.chinese.R;

import java.util.Date;

import app.core.ReminderSettings;

/**
 * 每日学习提醒：开启时每天在保存的提醒时间响一次闹钟，闹钟到时发一条打开应用的通知
 */
public class RemindReceiver extends BroadcastReceiver {

    /**
     * Channel id for the reminder; the title string doubles as the channel name.
     */
    private static final String CHANNEL_ID = "remind";
    /**
     * A fixed id, so a new reminder replaces one still showing instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    // 开启：按保存的提醒时间设每日闹钟（没有保存时间则不设）；关闭：取消闹钟
    public static void scheduleReminder(Context context, boolean on) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and explicit intent yield a matching PendingIntent every time,
        // which is what lets cancel remove an alarm set by an earlier call.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, RemindReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancelled whatever the on argument is, so turning reminders off, or a missing time,
        // leaves no alarm behind.
        alarmManager.cancel(alarm);

        Date remindTime = ReminderSettings.getInstance().getRemindTime();
        if (on && remindTime != null) {
            // If the stored time has already passed, the alarm fires at once and then every day
            // from that time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, remindTime.getTime(), AlarmManager.INTERVAL_DAY, alarm);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.config_remind_title);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.app_launcher)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.config_remind_text))
                .setAutoCancel(true);

        // 点击通知打开应用
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage can return null; the notification is then posted with no tap
        // action.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Posted even if the user has blocked notifications; the system then drops it.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
