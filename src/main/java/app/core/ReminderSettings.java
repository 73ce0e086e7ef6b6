/*
 * Singleton that keeps the reminder time, an on/off flag and an auto-stop flag in the app's shared
 * preferences. getRemindTime turns the stored time into a full date, and saving a new time
 * reschedules the reminder through RemindReceiver.
 */
package app.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.liulishuo.babel.chinese.utlities.RemindReceiver;
import com.liulishuo.block.llsframe.util.DateTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 私有性提醒设置
 */
public class ReminderSettings {
    private static ReminderSettings instance;

    public static ReminderSettings getInstance() {
        if (instance == null)
            instance = new ReminderSettings();
        return instance;
    }

    private ReminderSettings() {
    }

    // 保存提醒时间
    public void saveRemindTime(Date date) {
        if (date == null)
            return;

        // Only the hour and minute are kept, as "HH:mm" in the US locale, e.g. "07:30".
        String remindTime = DateTimeHelper.formatDate(date, new SimpleDateFormat("HH:mm", Locale.US));

        SharedPreferences.Editor editor = AppContext.getInstance().getPreferences().edit();
        editor.putString("remind_time", remindTime);
        // commit writes synchronously, so the value is stored before the reminder is rescheduled;
        // isRemindOn(true) treats a flag that was never set as on.
        editor.commit();
        // 开启时闹钟随之改到新的时间
        RemindReceiver.scheduleReminder(AppInitializer.getContext(), isRemindOn(true));
    }

    // 获取提醒时间的 DateTime
    public Date getRemindTime() {
        String timeStr = AppContext.getInstance().getPreferences().getString("remind_time", "");

        if (!TextUtils.isEmpty(timeStr)) {
            Date today = new Date();
            // Parses today's date followed by the stored time and ":00", e.g. a date then
            // "07:30:00".
            Date date = DateTimeHelper.parseDateTime(DateTimeHelper.formatDate(today,
                    DateTimeHelper.Fmt.DATE) + " " + timeStr + ":00");

            int compare = DateTimeHelper.compareDates(today, date);
            // A compareDates result of 1 or 0 moves the time one day ahead; any other result keeps
            // today's time.
            if (compare == 1
                    || compare == 0) {
                return DateTimeHelper.addDays(date, 1);
            } else {
                return date;
            }
        }

        // Null when no time has been saved.
        return null;
    }

    // 更改开启或关闭状态
    public void setRemindOn(boolean on) {
        SharedPreferences.Editor editor = AppContext.getInstance().getPreferences().edit();
        editor.putBoolean("remind_on", on);
        // apply writes in the background, unlike the commit in saveRemindTime.
        editor.apply();
    }

    // 检查是否开启了私有性提醒
    public boolean isRemindOn(boolean def) {
        return AppContext.getInstance().getPreferences().getBoolean("remind_on", def);
    }


    public void setAutoStop(boolean value) {
        SharedPreferences.Editor editor = AppContext.getInstance().getPreferences().edit();
        editor.putBoolean("isAutoStop", value);
        editor.apply();
    }


    public boolean isAutoStop(boolean def) {
        return AppContext.getInstance().getPreferences().getBoolean("isAutoStop", def);
    }
}
