/*
 * Date helpers for the calendar views: formatting and parsing yyyy-MM-dd style strings, whole-day
 * differences, month lengths with leap years, today checks and sorting records by a date-string
 * key. Most of them share the static DATE_FORMATTER in the device default locale. Parse failures
 * come back as -1 or null instead of exceptions.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.text.format.Time;
import android.util.Log;

import com.pelrizo.java.util.Sequence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarUtil {
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
    public static final int HALF_DAY_HOURS = 12;
    public static final int FIRST_DAY = 1;
    public static final int HOURS_PER_DAY = 24;
    /**
     * Used by formatDate, daysBetweenStrings, normalizeDate and both extract methods, so its
     * pattern governs all of them.
     */
    public static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

    /**
     * Months come back zero-based, as java.util.Calendar and android Time use them: a month field
     * of 03 becomes 2.
     */
    public static CalendarDay getToday(){
        String today = formatDate(new Date());
        String[] todayArray = today.split("-");
        int year = Integer.parseInt(todayArray[0]);
        int month = Integer.parseInt(todayArray[1])-1;
        int day = Integer.parseInt(todayArray[2]);
        return new CalendarDay(year,month,day);
    }

    /**
     * The long division drops any partial day before Math.ceil sees the value: a 36-hour gap gives
     * 1, and a negative gap truncates toward zero.
     */
    public static int daysBetween(Date start, Date current) {
        return (int) Math.ceil((current.getTime() - start.getTime()) / (1000 * 60 * 60 * 24));
    }

    public static String formatDate(Date date) {
        return DATE_FORMATTER.format(date);
    }

    public static int daysBetweenStrings(String date1, String date2) {
        // Stays -1 when either string fails to parse.
        int days = -1;
        try {
            Date d1 = DATE_FORMATTER.parse(date1);
            Date d2 = DATE_FORMATTER.parse(date2);
            days = daysBetween(d1, d2);
        } catch (Exception e) {
            Log.e("CalendarUtil", "Calendar: Something went wrong in getDiffDayFromDate");
        }
        return days;
    }

    /**
     * The month is zero-based, as in the java.util.Calendar constants; values outside 0 to 11
     * throw IllegalArgumentException.
     */
    public static int daysInMonth(int month, int year) {
        int daysInMonth;

        switch (month) {
            case java.util.Calendar.JANUARY:
            case java.util.Calendar.MARCH:
            case java.util.Calendar.MAY:
            case java.util.Calendar.JULY:
            case java.util.Calendar.AUGUST:
            case java.util.Calendar.OCTOBER:
            case java.util.Calendar.DECEMBER:
                daysInMonth = 31;
                break;

            case java.util.Calendar.APRIL:
            case java.util.Calendar.JUNE:
            case java.util.Calendar.SEPTEMBER:
            case java.util.Calendar.NOVEMBER:
                daysInMonth = 30;
                break;

            case java.util.Calendar.FEBRUARY:
                // A year is a leap year when it is divisible by 4 but not by 100, or when it is
                // divisible by 400.
                daysInMonth = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
                break;

            default:
                throw new IllegalArgumentException("Invalid Month");
        }

        return daysInMonth;
    }

    public static String formatDateTime(Date now) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
        return sdf.format(now);
    }

    /**
     * Sorts in place; the cast needs months to be a java.util.List at runtime, and
     * DateKeyComparator needs Dictionary2 elements.
     */
    public static void sortByField(Sequence months, String sortKey) {
        DateKeyComparator comparator = new DateKeyComparator(sortKey);
        Collections.sort((List) months, comparator);
    }

    public static boolean isToday(CalendarDay day) {
        // The comparison uses the device's current time zone, where Time.month is zero-based and
        // monthDay starts at 1.
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        return day.getYear() == today.year
                && day.getMonth() == today.month
                && day.getDay() == today.monthDay;
    }

    /**
     * 7 gives 07:00 and 14 gives 14:00.
     */
    public static String formatHour(int hour) {
        String monthLabel;
        if (hour < 10) {
            monthLabel = "0" + hour + ":00";
        } else {
            monthLabel = hour + ":00";
        }

        return monthLabel;
    }

    /**
     * Parsing reads only as far as the pattern, so trailing text such as a time is dropped and the
     * result is the padded yyyy-MM-dd form; unparseable input gives null.
     */
    public static String normalizeDate(String date) {
        String returnDate = null;
        try {
            Date nDate = DATE_FORMATTER.parse(date);
            returnDate = DATE_FORMATTER.format(nDate);
        } catch (ParseException e) {
        }
        return returnDate;
    }

    /**
     * Same as normalizeDate, but keeps hours and minutes and drops anything after them.
     */
    public static String normalizeDateMinute(String date) {
        String returnDate = null;
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_MINUTE_FORMAT, Locale.getDefault());
            Date nDate = dateFormatter.parse(date);
            returnDate = dateFormatter.format(nDate);
        } catch (ParseException e) {
        }
        return returnDate;
    }

    /**
     * Returns the two-digit day of the month, or null after printing the stack trace when parsing
     * fails.
     */
    public static String extractDayOfMonth(String date) {

        try {
            Date date1 = DATE_FORMATTER.parse(date);
            SimpleDateFormat sdfDestination = new SimpleDateFormat("dd", Locale.getDefault());
            return sdfDestination.format(date1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the full month name in the device locale, or null when parsing fails.
     */
    public static String extractMonthName(String date) {
        try {
            Date date1 = DATE_FORMATTER.parse(date);
            SimpleDateFormat sdfDestination = new SimpleDateFormat("MMMM", Locale.getDefault());
            return sdfDestination.format(date1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
