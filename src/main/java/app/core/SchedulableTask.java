package app.core;

import java.lang.reflect.Field;
import java.util.TimerTask;

/**
 * A TimerTask whose period can be changed while a Timer runs it: the Timer reads the task's period
 * each time it schedules the next run (negative for fixed-delay runs, positive for fixed-rate).
 */
public abstract class SchedulableTask extends TimerTask {

    private static Field periodField;

    public void setPeriod(long period) {
        try {
            if (periodField == null) {
                Field field = TimerTask.class.getDeclaredField("period");
                field.setAccessible(true);
                periodField = field;
            }
            periodField.setLong(this, periodField.getLong(this) < 0 ? -period : period);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
