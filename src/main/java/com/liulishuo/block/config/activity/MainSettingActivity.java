/*
 * Main settings screen: onCreate wires rows that open the about, color and reminder screens.
 * onResume refreshes the color swatches, the auto-stop switch and the reminder summary from
 * ThemeManager and ReminderSettings. Because the refresh is in onResume, changes made on those
 * screens show up when the user returns here.
 */
package com.liulishuo.block.config.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.liulishuo.block.config.R;
import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;
import com.liulishuo.block.llsframe.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

import app.core.ThemeManager;
import app.core.ReminderSettings;

public class MainSettingActivity extends SubscriptionBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.config_about).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAbout();
            }
        });

        findViewById(R.id.config_colour).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openColor();
            }
        });

        findViewById(R.id.config_reminder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openReminder();
            }
        });

        findViewById(R.id.config_clean).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        final ImageView badColorView = (ImageView) findViewById(R.id.config_colour_bad_color);
        final ImageView goodColorView = (ImageView) findViewById(R.id.config_colour_good_color);
        final ReminderSettings reminderSettings = ReminderSettings.getInstance();

        // Theme 2 uses the grade2 bad and good colors, and any other value uses the grade1 colors.
        if (ThemeManager.getInstance().getTheme() == 2) {
            badColorView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.grade2_bad)));
            goodColorView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.grade2_good)));
        } else {
            badColorView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.grade1_bad)));
            goodColorView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.grade1_good)));
        }

        final Switch autoStopSwitch = ((Switch) findViewById(R.id.config_autostop_switch));
        // The listener is attached before the stored value is applied. If that setChecked changes
        // the state, the listener fires once and writes the same value back.
        autoStopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch already holds isChecked at this point, so this leaves its state as it
                // is. The write on the next line is what persists the change.
                autoStopSwitch.setChecked(isChecked);
                reminderSettings.setAutoStop(isChecked);
            }
        });

        autoStopSwitch.setChecked(reminderSettings.isAutoStop(false));

        TextView textView = (TextView) findViewById(R.id.config_reminder_time);
        Date date = reminderSettings.getRemindTime();
        // With no saved reminder time, the current time is shown instead.
        if (date == null) {
            date = new Date();
        }

        Calendar calendar = DateTimeHelper.toCalendar(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Zero-padded 24-hour form: 7:05 in the evening shows as 19:05 and 7:05 in the morning as
        // 07:05.
        textView.setText(String.format("%02d:%02d", hour, minute));

        textView = (TextView) findViewById(R.id.config_reminder_switch);
        // Shows only ON or OFF text. The reminder row opens ReminderActivity, where the time is
        // changed.
        textView.setText(reminderSettings.isRemindOn(true) ? "ON" : "OFF");

    }

    protected void openAbout() {
        this.launchActivityClearTop(AboutActivity.class);
    }

    protected void openColor() {
        this.launchActivityClearTop(ColorActivity.class);
    }

    protected void openReminder() {
        this.launchActivityClearTop(ReminderActivity.class);
    }

    protected void clearCache() {

    }

    /**
     * Appends the view after the existing rows of config_setting_root. It needs the content view
     * set by onCreate.
     */
    public void addView(View view) {
        ((ViewGroup) this.findViewById(R.id.config_setting_root)).addView(view);
    }
}
