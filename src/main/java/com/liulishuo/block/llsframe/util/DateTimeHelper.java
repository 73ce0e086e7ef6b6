/*
 * Static helpers for epoch time, for formatting and parsing the two fixed patterns in the US
 * locale, for day arithmetic and for a comparison at second precision. Fmt picks the pattern and
 * maps to integer codes.
 */
package com.liulishuo.block.llsframe.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.core.EnumMapFactory;
import app.core.IntValueEnum;

public class DateTimeHelper {

    /**
     * Shared formatters for the date-only and date-time patterns; the US locale keeps the output
     * the same whatever the device language.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * unixtime, is the total number of seconds that have elapsed since January 1, 1970, minus the number of leap seconds that have taken place
     *
     * @return unixtime, in seconds
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * @return current timestamp, in milli second
     */
    public static long getTimestampMillis() {
        return System.currentTimeMillis();
    }

    public static final String formatDate(Date date, Fmt format) {
        if (date == null) {
            return "";
        }
        DateFormat dateFormat;
        // Only DATE picks the date-only pattern; FULL_DATE and null both use date-time.
        if (Fmt.DATE == format) {
            dateFormat = DATE_FORMAT;
        } else {
            dateFormat = DATE_TIME_FORMAT;
        }
        return dateFormat.format(date);
    }

    public static final String formatDate(Date date, SimpleDateFormat format) {
        if (date == null) {
            return "";
        }
        return format.format(date);
    }

    public static final Date parseDateTime(String dateStr) {
        // A new formatter on each call; text that does not match "yyyy-MM-dd HH:mm:ss" gives null.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return formatter.parse(dateStr);
        } catch (ParseException e) {
            Log.w("DateTimeHelper", "Could not parse Twitter date string: " + dateStr);
        }
        return null;
    }

    /***
     * 比较时间大小 yyyy-MM-dd HH:mm:ss
     */
    public static int compareDates(Date startDate, Date endDate) {
        // The comparison goes through text at second precision, so milliseconds are dropped:
        // 10:00:00.100 and 10:00:00.900 compare as equal.
        String dateTxt1 = formatDate(startDate, Fmt.FULL_DATE);
        String dateTxt2 = formatDate(endDate, Fmt.FULL_DATE);

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        try {
            calendar1.setTime(DATE_TIME_FORMAT.parse(dateTxt1));
            calendar2.setTime(DATE_TIME_FORMAT.parse(dateTxt2));
        } catch (ParseException e) {
            System.out.println("formate error");
            // A null date formats as "", which fails to parse, so the result is -1.
            return -1;
        }
        int result = calendar1.compareTo(calendar2);
        if (result == 0) {
            return 0;
        } else if (result < 0) {
            return -1;
        } else {
            return 1;
        }
    }

    /***
     * 在日期dateTime上加days后的时间
     */
    public static final Date addDays(Date dateTime, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        // Negative days move back in time, and Calendar carries into the month and year: Jan 31
        // plus 1 day gives Feb 1.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static final Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public enum Fmt implements IntValueEnum {
        FULL_DATE {
            @Override
            public int toInt() {
                return 1;
            }
            },
        DATE {
            @Override
            public int toInt() {
                return 2;
            }
            };

        /**
         * Lookup table keyed by the toInt codes, used by valueOf(int).
         */
        private static Map<Integer, Fmt> instanceMap = EnumMapFactory.createMap(Fmt.class);

        public static Fmt valueOf(int intValue) {
            return instanceMap.get(intValue);
        }
    }
}
