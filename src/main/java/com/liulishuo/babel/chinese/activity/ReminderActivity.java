/*
 * Adds a reminder on/off switch to the inherited reminder settings screen and keeps both the
 * stored setting and the reminder schedule in step with it.
 */
package com.liulishuo.babel.chinese.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.utlities.RemindReceiver;

import app.core.ReminderSettings;

public class ReminderActivity extends com.liulishuo.block.config.activity.ReminderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate so the inherited setup has already run.
        Switch reminderSwitch = (Switch) findViewById(R.id.config_reminder_switch);
        // Starts from the stored setting, read with true as the passed default.
        reminderSwitch.setChecked(ReminderSettings.getInstance().isRemindOn(true));
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new state first, then passes it to RemindReceiver so scheduling
                // follows the switch.
                ReminderSettings.getInstance().setRemindOn(isChecked);
                RemindReceiver.scheduleReminder(ReminderActivity.this, isChecked);
            }
        });
    }
}
