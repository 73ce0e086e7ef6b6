/*
 * Checks that ReminderSettings saves a time of day and returns its next occurrence: a time still
 * ahead comes back unchanged, a time already past comes back a day later.
 */
package app.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {

    private final ReminderSettings settings = ReminderSettings.getInstance();

    @Test
    public void remindTimeIsTheNextTimeOfDayToCome() {
        // Nothing has been saved yet in this test's app, so there is no remind time.
        assertNull(settings.getRemindTime());

        // two minutes from now: today, or tomorrow when that is past midnight
        Calendar soon = minutesFromNow(2);
        settings.saveRemindTime(soon.getTime());
        assertEquals(soon.getTime(), settings.getRemindTime());

        // two minutes ago: that time tomorrow
        Calendar past = minutesFromNow(-2);
        settings.saveRemindTime(past.getTime());
        // The saved time has passed today, so the expected value is that time tomorrow: saved at
        // 09:58 while it is 10:00 gives tomorrow's 09:58.
        past.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(past.getTime(), settings.getRemindTime());
    }

    /**
     * Seconds and milliseconds are cleared so that the expected Date can equal the returned one
     * exactly, since assertEquals on Dates compares down to the millisecond.
     */
    private static Calendar minutesFromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
