/*
 * Represents a point in time as a java.util.Date holding milliseconds since the epoch, and reads
 * or builds calendar fields through Calendar instances in the default time zone. The stored value
 * is set only in constructors, so every add, subtract and conversion returns a new DateTime built
 * from a millisecond count. Parsing and formatting use their own token rules; toUtc alone
 * round-trips through SimpleDateFormat text. Months are 1-based at the API and shifted to
 * Calendar's 0-based months inside.
 */
package com.pelrizo.java.util;

import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTime
{
	private static final Logger log = new Logger();

	private static DateTime maxValue;

	private static DateTime minValue;

	/**
	 * Milliseconds since the epoch; getJavaDate hands out a copy, never this object.
	 */
	private Date internalValue;

	public DateTime(int year, int month, int day)
	{
		this(year, month, day, 0, 0, 0);
	}

	public DateTime(int year, int month, int day, int hour, int minute, int second)
	{
		this(year, month, day, hour, minute, second, 0);
	}

	/**
	 * Calendar.getInstance() starts at the current instant, so every field, milliseconds included,
	 * is set explicitly; the month is 1-based, so 12 becomes Calendar's 11.
	 */
	public DateTime(int year, int month, int day, int hour, int minute, int second, int millisecond)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
		internalValue = calendar.getTime();
	}

	public DateTime(long ticks)
	{
		internalValue = new Date();
		internalValue.setTime(ticks);
	}

	/**
	 * Subtracts a fixed offset and divides by 10000, the exact inverse of toFileTimeUtc, so a
	 * round trip returns the same milliseconds.
	 */
	public static DateTime fromFileTimeUtc(long value)
	{
		long ticks = (value - 116444736000000000L) / 10000L;
		return new DateTime(ticks);
	}

	/**
	 * Left-pads with zeros and never truncates: (5, 2) gives "05", while (2024, 2) stays "2024".
	 */
	private String intToString(int value, int length)
	{
		String str = Integer.toString(value);

		while (str.length() < length)
			str = "0" + str;

		return str;
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static DateTime maxValue()
	{
		if (maxValue == null)
			maxValue = new DateTime(9999, 12, 31, 23, 59, 59);

		return maxValue;
	}

	public static DateTime minValue()
	{
		if (minValue == null)
			minValue = new DateTime(1, 1, 1, 0, 0, 0); 

		return minValue;
	}

	public static DateTime now()
	{
		return new DateTime(System.currentTimeMillis());
	}

	public static DateTime parse(String v)
	{
		return parse(v, null);
	}

	/**
	 * Splits on spaces and classifies each token: one containing '-' or '/' is the date, one
	 * containing ':' is the time, and a later match replaces an earlier one. A date whose first
	 * part is four characters long is read year-month-day, otherwise day-month-year, so
	 * "31/12/2020 14:05" gives day 31, month 12, year 2020 at 14:05:00. Missing parts keep the
	 * defaults, and input with neither a date nor a time returns null.
	 */
	public static DateTime parse(String v, Marker marker)
	{
		DateTime result = null;

		int hour = 0;
		int minute = 0;
		int second = 0;
		int day = 1;
		int year = 1900;
		int month = 1;

		// A null value falls back to 1900-01-01 00:00:00
		if (v == null)
			Logger.error(log, "The value of DateTime.parse is null.");
		else
		{
			String[] parts = StringUtils.split(v, ' ');

			String date = null;
			String time = null;

			for (int i = 0; i < parts.length; i++)
				if (parts[i].indexOf('-') != -1 || parts[i].indexOf('/') != -1)
					date = parts[i];
				else if (parts[i].indexOf(':') != -1)
					time = parts[i];
			
			if (date != null)
			{
				String[] dateparts = null;
				
				if (date.indexOf("-") != -1)
					dateparts = StringUtils.split(date, '-');
				else
					dateparts = StringUtils.split(date, '/');

				if (dateparts[0].length() == 4)
				{
					year = ValueUtils.toInt(dateparts[0], 0);
					month = ValueUtils.toInt(dateparts[1], 0);
					day = ValueUtils.toInt(dateparts[2], 0);
				}
				else
				{
					year = ValueUtils.toInt(dateparts[2], 0);
					month = ValueUtils.toInt(dateparts[1], 0);
					day = ValueUtils.toInt(dateparts[0], 0);
				}
			}

			if (time != null)
			{
				String[] timeparts = StringUtils.split(time, ':');
				
				hour = ValueUtils.toInt(timeparts[0], 0);
				minute = ValueUtils.toInt(timeparts[1], 0);
				second = timeparts.length == 3 ? ValueUtils.toInt(timeparts[2], 0) : 0;
			}

			if (date == null && time == null)
				return result;
		}

		// Now we have date and time split, create a date from the first date and set the time
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		// Zeroed because getInstance() carries the current instant's sub-second part.
		cal.set(Calendar.MILLISECOND, 0);

		// create a day object with the date/time
		result = new DateTime(cal.getTime().getTime());

		return result;
	}

	public static DateTime utcNow()
	{
		return now().toUtc();
	}

	public DateTime add(TimeSpan value)
	{
		return addMilliseconds(value.getTotalMillis());
	}

	/**
	 * Each unit converts down to milliseconds by multiplication, so fractions work: addDays(1.5)
	 * adds 129,600,000 ms.
	 */
	public DateTime addDays(double value)
	{
		return addHours(value * 24);
	}

	public DateTime addHours(double value)
	{
		return addMinutes(value * 60);
	}

	public DateTime addMilliseconds(double value)
	{
		// The cast to long drops any fraction of a millisecond.
		return new DateTime((long)(internalValue.getTime() + value));
	}

	public DateTime addMinutes(double value)
	{
		return addSeconds(value * 60);
	}

	/**
	 * Moves to day 1 and steps value + 1 months forward, or |value| - 1 months back for a negative
	 * value. It then subtracts a day to land on the last day of the target month and restores the
	 * original day if that month has it. Example: January 31 plus 1 steps from January 1 to March
	 * 1, backs up to February 28 in a non-leap year, and keeps 28 because 31 does not fit.
	 */
	public DateTime addMonths(double value)
	{
		int period = 1;
		double months = value + 1;

		if (value < 0)
			period = -1;

		Calendar cal = Calendar.getInstance();
		cal.setTime(internalValue);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		for (int i = 0; i < (months * period); i++)
		{
			// Wraps December to January of the next year and January to December of the previous
			// one, one month per step.
			if ((cal.get(Calendar.MONTH) + (period * 1)) > 11)
			{
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
				cal.set(Calendar.MONTH, 0);
			}
			else if ((cal.get(Calendar.MONTH) + (period * 1)) < 0)
			{
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
				cal.set(Calendar.MONTH, 11);
			}
			else
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + (period * 1));
		}
		
		DateTime dt = new DateTime(cal.getTime().getTime());
		dt = dt.addDays(-1);
		
		if (day <= dt.day())
		{
			cal.setTime(dt.internalValue);
			cal.set(Calendar.DAY_OF_MONTH, day);
		}
		else
			cal.setTime(dt.internalValue);
		
		return new DateTime(cal.getTime().getTime());
	}

	/**
	 * Adds the specified number of seconds to the value of this instance.
	 * @param value A number of seconds.
	 * @return Returns a new object whose value is the sum of the date and time represented by this instance and the number of seconds represented by value.
	 */
	public DateTime addSeconds(double value)
	{
		return addMilliseconds(value * 1000);
	}

	public DateTime addYears(double value)
	{
		return addMonths(value * 12);
	}

	/**
	 * Anything but a non-null DateTime throws; the result is only -1, 0 or 1, taken from the sign
	 * of the millisecond difference.
	 */
	public int compareTo(Object obj)
	{
		long diff = internalValue.getTime() - ((DateTime)obj).internalValue.getTime();
		return diff < 0 ? -1 : diff > 0 ? 1 : 0;
	}

	public int day()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(internalValue);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Calendar numbers Sunday as 1, so this returns 0 for Sunday through 6 for Saturday.
	 */
	public int dayOfWeek()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(internalValue);
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Falls back from identity to millisecond comparison, so two instances for the same instant
	 * are equal, in line with hashCode.
	 */
	public boolean equals(Object obj)
	{
		boolean result = super.equals(obj);

		if (!result && (obj instanceof DateTime))
			if (compareTo(obj) == 0)
				result = true;
			else
				result = false;

		return result;
	}

	public int hashCode()
	{
		// Folds the 64-bit millisecond count into 32 bits by XOR of its two halves, so equal
		// instants hash alike.
		long time = internalValue.getTime();
		return (int)(time ^ (time >>> 32));
	}

	public Date getJavaDate()
	{
		return new Date(internalValue.getTime());
	}

	public int hour()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(internalValue);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public int millisecond()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(internalValue);
		return cal.get(Calendar.MILLISECOND);
	}

	public int minute()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(internalValue);
		return cal.get(Calendar.MINUTE);
	}

	public int month()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(internalValue);
		return cal.get(Calendar.MONTH) + 1;
	}

	/**
	 * Gets the second component of the date represented by this instance.
	 * @return Returns an Integer number from 0 to 59 that represents the second component of the date represented by this instance.
	 */
	public int second()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(internalValue);
		return cal.get(Calendar.SECOND);
	}

	public DateTime subtract(TimeSpan value)
	{
		return new DateTime(internalValue.getTime() - value.getTotalMillis());
	}

	public TimeSpan subtract(DateTime value)
	{
		return new TimeSpan(internalValue.getTime() - value.internalValue.getTime());
	}

	/**
	 * Copies only hour, minute and second onto the calendar day that epoch instant 0 falls on in
	 * the default zone; the date and milliseconds are not carried over.
	 */
	public DateTime timeOfDay()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(internalValue);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		cal.setTime(new Date(0));
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		return new DateTime(cal.getTime().getTime());
	}

	/**
	 * Multiplies by 10000 and adds a fixed offset, so 0 milliseconds maps to the offset itself.
	 */
	public long toFileTimeUtc()
	{
		return (internalValue.getTime() * 10000L) + 116444736000000000L;
	}

	/**
	 * Adds the gap between the current local time and its toUtc value; the offset is measured at
	 * the current moment, not at this instance's own time.
	 */
	public DateTime toLocal()
	{
		DateTime utcNow = DateTime.now();
		return addMilliseconds(utcNow.totalMilliseconds() - utcNow.toUtc().totalMilliseconds());
	}

	public String toString()
	{
		return toString("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Replaces the tokens yyyy, yy, MMMM, MMM, MM, EEEE, EEE, dd, HH, mm, ss and fff
	 * in the given format with the matching parts of this date.
	 *
	 * @param format the format pattern
	 * @return the formatted date
	 */
	public String toString(String format)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(internalValue);
		// Longer tokens are replaced before shorter ones built from the same letters (yyyy before
		// yy, MMMM before MMM before MM), so a long token is not split into two short ones.
		format = StringUtils.replace(format, "yyyy", intToString(cal.get(Calendar.YEAR), 4));
		format = StringUtils.replace(format, "yy", intToString(cal.get(Calendar.YEAR) % 100, 2));

		// Month names come from the default locale, full with %tB and abbreviated with %tb.
		format = StringUtils.replace(format, "MMMM", String.format(Locale.getDefault(), "%tB",cal));
		format = StringUtils.replace(format, "MMM", String.format(Locale.getDefault(), "%tb",cal));
		format = StringUtils.replace(format, "MM", intToString(cal.get(Calendar.MONTH) + 1, 2));

		format = StringUtils.replace(format, "EEEE", intToString(cal.get(Calendar.DAY_OF_WEEK), 2));
		format = StringUtils.replace(format, "EEE", intToString(cal.get(Calendar.DAY_OF_WEEK), 2));
		format = StringUtils.replace(format, "dd", intToString(cal.get(Calendar.DAY_OF_MONTH), 2));

		format = StringUtils.replace(format, "HH", intToString(cal.get(Calendar.HOUR_OF_DAY), 2));
		format = StringUtils.replace(format, "mm", intToString(cal.get(Calendar.MINUTE), 2));
		format = StringUtils.replace(format, "ss", intToString(cal.get(Calendar.SECOND), 2));
		format = StringUtils.replace(format, "fff", intToString(cal.get(Calendar.MILLISECOND), 3));
		return format;
	}

	/**
	 * Subtracts the default zone's full offset at this instant, daylight saving included, since
	 * the raw offsets cancel out. In a zone two hours ahead, 14:00 local becomes 12:00. The result
	 * is then formatted and parsed back, which drops the milliseconds.
	 */
	public DateTime toUtc()
	{
		Date date = new Date(internalValue.getTime());
		TimeZone utc = TimeZone.getTimeZone("UTC");
		TimeZone server = Calendar.getInstance().getTimeZone();
		int timeZoneOffset = utc.getRawOffset() - server.getRawOffset();
		date.setTime(timeZoneOffset + server.getRawOffset() - server.getOffset(date.getTime()) + date.getTime());
		return parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	}

	public long totalMilliseconds()
	{
		return internalValue.getTime();
	}

	/**
	 * Integer division truncates toward zero at each step, seconds first, then minutes.
	 */
	public long totalMinutes()
	{
		return totalSeconds() / 60;
	}

	public long totalSeconds()
	{
		return totalMilliseconds() / 1000;
	}

	public int year()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(internalValue);
		return cal.get(Calendar.YEAR);
	}
}
