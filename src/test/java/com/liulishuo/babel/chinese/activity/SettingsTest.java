/*
 * Drives the settings screen and the screens it opens through real clicks in Robolectric, and
 * checks what each choice leaves behind: the persisted colour grade, the alarm and the
 * notification it posts, the auto-stop flag, the About entries, sign-out and the lesson cache.
 * Screens are reached through open(), which checks the intent a click starts and builds the target
 * from it. Persistence is checked by building a fresh MainSettingActivity and reading its views.
 * Sign-out and cache clearing also check effects outside the UI: the test server's answer to the
 * old token, and the lesson files on disk.
 */
package com.liulishuo.babel.chinese.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.widget.FuriganaView;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.api.APIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;

import app.core.LessonManager;
import app.core.LessonManagerTest;
import app.core.ReminderSettings;
import app.core.StoragePaths;
import app.core.TestApp;
import app.core.ThemeManager;
import app.core.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen and the screens it opens, driven by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application context, used to reach the system services whose Robolectric shadows record
     * alarms and notifications.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new settings screen each call, so a second call shows only what was saved, not
     * leftover view state.
     */
    private static MainSettingActivity settings() {
        return Robolectric.buildActivity(MainSettingActivity.class).setup().get();
    }

    // the screen that a click on the settings screen opens, as the system would open it
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // Takes the intent the click started; the assertion fails if the click opened a different
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void colourGradeTwoIsKeptShownAndColoursTheScores() {
        // Opens the colour page from the settings screen, so the test also covers that the entry
        // leads there.
        ColorActivity color = open(settings(), R.id.config_colour, ColorActivity.class);
        color.findViewById(R.id.config_colour_2).performClick();
        assertEquals(View.VISIBLE, color.findViewById(R.id.config_colour_2_mark).getVisibility());
        assertEquals(View.GONE, color.findViewById(R.id.config_colour_1_mark).getVisibility());

        // Re-running the application's onCreate makes ThemeManager start again from what was
        // stored, so reading 2 proves the grade was saved and not only held in memory.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(2, ThemeManager.getInstance().getTheme());
        MainSettingActivity settings = settings();
        ImageView bad = (ImageView) settings.findViewById(R.id.config_colour_bad_color);
        // The swatches carry an alpha byte, but their RGB parts match the span colours checked
        // below: black for bad, blue for good.
        assertEquals(0xCC000000, ((ColorDrawable) bad.getDrawable()).getColor());
        ImageView good = (ImageView) settings.findViewById(R.id.config_colour_good_color);
        assertEquals(0xCC0072B2, ((ColorDrawable) good.getDrawable()).getColor());

        // the words of the recorders' sentences: bad and good in the grade's colours, normal in the text's own
        FuriganaView text = new FuriganaView(settings);
        // One score for each hanzi: 30 is drawn as bad, 60 as normal and 95 as good.
        text.setTextAndScores("你叫小", "nǐ jiào xiǎo", new int[]{30, 60, 95});
        Spanned spanned = (Spanned) text.getText();
        assertEquals(Color.parseColor("#000000"), spanned.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // No span on the middle word, so it keeps the view's own text colour.
        assertEquals(0, spanned.getSpans(1, 2, ForegroundColorSpan.class).length);
        assertEquals(Color.parseColor("#0072b2"), spanned.getSpans(2, 3, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void reminderAlarmFollowsTheSwitchAndTimeAndPostsANotificationThatOpensTheApp() {
        ReminderActivity reminder = open(settings(), R.id.config_reminder, ReminderActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Switch on = (Switch) reminder.findViewById(R.id.config_reminder_switch);
        TimePicker picker = (TimePicker) reminder.findViewById(R.id.timePicker);
        // The reminder starts out switched on, so setting the time must schedule an alarm straight
        // away.
        assertTrue(on.isChecked());

        // Setting the hour and then the minute both reschedule; assertAlarmAt's single-alarm check
        // shows each change replaces the old alarm and does not add one.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        assertAlarmAt(alarms, 7, 30);
        // Changing only the hour keeps the minute at 30.
        picker.setCurrentHour(20);
        assertAlarmAt(alarms, 20, 30);
        assertEquals("20:30", ((TextView) reminder.findViewById(R.id.config_reminder_time)).getText().toString());

        // Switching off must cancel every alarm, and a fresh settings screen must show the state
        // as "OFF".
        on.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("OFF", ((TextView) settings().findViewById(R.id.config_reminder_switch)).getText().toString());
        // Switching back on restores 20:30, so the time is kept while the reminder is off.
        on.performClick();
        assertAlarmAt(alarms, 20, 30);

        // the app's launcher entry (MainActivity) stands in the package manager
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), launcher);
        try {
            // Fires the alarm's PendingIntent the way the alarm would; a CanceledException becomes
            // a test failure.
            alarms.peekNextScheduledAlarm().operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Lets whatever the alarm started run on the main looper before the notification is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(app.getString(R.string.config_remind_title), shadowOf(posted).getContentTitle().toString());
        assertEquals("Launcher", shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static void assertAlarmAt(ShadowAlarmManager alarms, int hour, int minute) {
        // Exactly one alarm must be scheduled at any time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // Read in the default time zone, the same one the picker's hour and minute use.
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The next trigger must lie in the future: if 07:30 has already passed today, the alarm
        // must fall on the next day.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void autoStopIsKeptAndAboutShowsTheVersionAndTheApps() {
        MainSettingActivity settings = settings();
        Switch autoStop = (Switch) settings.findViewById(R.id.config_autostop_switch);
        // Auto-stop starts off; after one click it must read as on from ReminderSettings and on a
        // newly built screen.
        assertFalse(autoStop.isChecked());
        autoStop.performClick();
        assertTrue(ReminderSettings.getInstance().isAutoStop(false));
        assertTrue(((Switch) settings().findViewById(R.id.config_autostop_switch)).isChecked());

        AboutActivity about = open(settings, R.id.config_about, AboutActivity.class);
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.config_about_version)).getText().toString());
        assertEquals("中文声韵通", ((TextView) about.findViewById(R.id.config_about_app_title)).getText().toString());
        ViewGroup apps = (ViewGroup) about.findViewById(R.id.setting_about_apps_root);
        // Two app entries; the second one's click must open its store page, identified by the URI
        // data of the started intent.
        assertEquals(2, apps.getChildCount());
        View second = apps.getChildAt(1);
        assertEquals("SoundCoach",
                ((TextView) second.findViewById(R.id.config_about_app_title)).getText().toString());
        second.performClick();
        assertEquals("market://details?id=com.liulishuo.chipstone",
                shadowOf(about).getNextStartedActivity().getData().toString());
    }

    @Test
    public void signOutEndsTheServerSessionClearsTheUserAndClosesTheScreen() throws Exception {
        // Signs in for real against the test server, so the token used below is one the server
        // actually issued.
        User user = APIManager.Instance.getService(APIService.class)
                .signInEmailObservable("learner@example.com", "secret1").toBlocking().first();
        UserSession.getInstance().setCurrentUser(user);
        MainSettingActivity settings = settings();
        assertEquals("Learner", ((TextView) settings.findViewById(R.id.user_name_text)).getText().toString());

        settings.findViewById(R.id.login_out_btn).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Sign-out goes to the server, so the loop polls for up to 10 seconds, sleeping and idling
        // the main looper so that posted results get handled; if time runs out, the assertion
        // below fails.
        while (!settings.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(settings.isFinishing());
        // After sign-out the session still holds a user object, but its id is the empty string.
        assertEquals("", UserSession.getInstance().getCurrentUser().getId());
        HttpURLConnection call = (HttpURLConnection) new URL(TestApp.server().getBaseUrl()
                + "/api/user_courses?token=" + user.getToken()).openConnection();
        // The server answers 401 to the old token, so the session really ended on the server and
        // not only in the app.
        assertEquals(401, call.getResponseCode());
    }

    @Test
    public void clearCacheRemovesDownloadedLessons() throws Exception {
        Lesson lesson = new Lesson();
        lesson.setId("greetings-l1");
        lesson.setPackageUrl(TestApp.server().getBaseUrl() + "/lessons/greetings-l1.zip");
        // Downloads the lesson package from the test server first, so there are real files for the
        // clean action to remove.
        assertEquals("[success]", LessonManagerTest.download(lesson));
        assertTrue(LessonManager.getInstance().isDownloaded(Collections.singletonList(lesson)));

        settings().findViewById(R.id.config_clean).performClick();
        // The lesson's folder under the lesson directory must be gone, and LessonManager must no
        // longer count the lesson as downloaded.
        assertFalse(new File(StoragePaths.getInstance().getLessonDir(), "greetings-l1").exists());
        assertFalse(LessonManager.getInstance().isDownloaded(Collections.singletonList(lesson)));
        assertEquals(app.getString(R.string.config_clean_done), ShadowToast.getTextOfLatestToast());
    }
}
