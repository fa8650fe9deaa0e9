/*
 * Holds one calendar day as separate year, month and day numbers, and converts between such a day
 * and an instant. The instant constructor reads the fields from a Calendar in the default time
 * zone. getDate builds the start of that day back from the three numbers.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import java.util.Date;

/**
 * One day of the calendar. The month is zero-based, as in java.util.Calendar (0 is January).
 */
public class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The local day that holds the given instant.
     */
    public CalendarDay(long millis) {
        // Calendar.getInstance uses the default zone and locale, so the same millis can give a
        // different day on a device set to another zone.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        year = c.get(java.util.Calendar.YEAR);
        month = c.get(java.util.Calendar.MONTH);
        day = c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Midnight at the start of this day, local time.
     */
    public Date getDate() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Clearing first zeroes hour, minute, second and millisecond, so the result is midnight
        // and not the current time of day on the chosen date.
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }
}
