/*
 * Shows the saved daily reminder time and saves a new one each time the user moves the time
 * picker. The label, the picker and the stored value are all set from the same hour and minute.
 */
package com.liulishuo.block.config.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.liulishuo.block.config.R;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.llsframe.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

import app.core.ReminderSettings;

public class ReminderActivity extends BaseFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.setting_remind);

    findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    ReminderSettings reminderSettings = ReminderSettings.getInstance();
    final TextView textView = (TextView) findViewById(R.id.config_reminder_time);

    Date date = reminderSettings.getRemindTime();

    // If no time is saved, it falls back to now, so the picker and label start at the current
    // time.
    if (date == null) {
      date = new Date();
    }

    final Calendar calendar = DateTimeHelper.toCalendar(date);
    final int hour = calendar.get(Calendar.HOUR_OF_DAY);
    final int minute = calendar.get(Calendar.MINUTE);
    textView.setText(String.format("%02d:%02d", hour, minute));

    final TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
    timePicker.setCurrentHour(hour);
    timePicker.setCurrentMinute(minute);
    timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
      @Override
      public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Resets to the current date before setting the fields, so the saved value is today at the
        // picked time with the current seconds. Picking 21:30 stores today at 21:30 plus whatever
        // seconds are current.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        ReminderSettings.getInstance().saveRemindTime(calendar.getTime());
        // The listener's minute parameter shadows the outer minute, so the label shows the newly
        // picked value.
        textView.setText(String.format("%02d:%02d", hourOfDay, minute));
      }
    });

  }
}
