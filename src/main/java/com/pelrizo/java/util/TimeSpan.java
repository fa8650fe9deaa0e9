/*
 * Holds a signed duration as one millisecond count, built either from day-to-millisecond parts or
 * from a raw count. Total getters divide the count by the unit constants. Component getters
 * truncate and wrap within the next larger unit. toString(String) fills a pattern from those
 * components. No method changes the count after construction.
 */
package com.pelrizo.java.util;

import com.pelrizo.more.util.java.StringUtils;

public class TimeSpan {

	private static final double MILLIS_PER_SECOND = 1000;
	private static final double MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
	private static final double MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
	private static final double MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;
	
	private long millis;
	
	public TimeSpan(int h, int m, int s) {
		this(0, h, m, s);
	}
	
	public TimeSpan(int d, int h, int m, int s) {
		this(d, h, m, s, 0);
	}
	
	/**
	 * Parts are widened to long before multiplying, so (1,2,3,4,5) gives 5 +
	 * (86400+7200+180+4)*1000 = 93784005 ms.
	 */
	public TimeSpan(int d, int h, int m, int s, int ms) {
		this(
			ms +
			((d * (long)(3600 * 24)) + 
			(h * (long)3600) + 
			(m * (long)60) + 
			s) * (long)1000
		);
	}
	
	public TimeSpan(long ts) {
		this.millis = ts;
	}
	
	public static TimeSpan ofMillis(long ms) {
		return new TimeSpan(ms);
	}

	/**
	 * Left-pads with zeros to at least p characters, so (7,2) gives "07"; a longer value is left
	 * as it is.
	 */
	private static String intToString(int n, int p) {
		String s = Integer.toString(n);
		for (int i = s.length(); i < p; i++) {
			s = "0" + s;
		}
		return s;
	}

	public int getMillisecond() {
		return (int)(millis % 1000);
	}
	
	public double getTotalDays() {
		return millis / MILLIS_PER_DAY;
	}

	public double getTotalHours() {
		return millis / MILLIS_PER_HOUR;
	}
	
	public long getTotalMillis() {
		return millis;
	}
	
	public double getTotalMinutes() {
		return millis / MILLIS_PER_MINUTE;
	}
	
	public double getTotalSeconds() {
		return millis / MILLIS_PER_SECOND;
	}

	public TimeSpan add(TimeSpan ts) {
		return new TimeSpan(millis + ts.millis);
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof TimeSpan && millis == ((TimeSpan)obj).millis;
	}

	@Override
	public int hashCode() {
		return (int)(millis ^ (millis >>> 32));
	}

	public int getDays() {
		return (int)(millis / MILLIS_PER_DAY);
	}
	
	/**
	 * For 93784005 ms this is 26.05 % 24, truncated to 2; negative spans give negative components.
	 */
	public int getHours() {
		return (int)((millis / MILLIS_PER_HOUR) % 24);
	}
	
	public int getMinutes() {
		return (int)((millis / MILLIS_PER_MINUTE) % 60);
	}
	
	public int getSeconds() {
		return (int)((millis / MILLIS_PER_SECOND) % 60);
	}

	@Override
	public String toString() {
		return getDays() != 0 ? toString("d.hh:mm:ss") : toString("hh:mm:ss");
	}
	
	/**
	 * Tokens are matched case-insensitively, and a null pattern uses toString(). When a larger
	 * unit is absent from the pattern, the next unit carries its full total. So "hh:mm:ss" on
	 * 93784005 ms gives "26:03:04", while toString() gives "1.02:03:04". Two-letter tokens are
	 * replaced before one-letter ones so that "dd" gets padded.
	 */
	public String toString(String format) {
		String s = format;
		if (format == null) {
			s = toString();
		} else {
			s = s.toLowerCase();
			int d = getDays(), hh, mm, ss, fff;
			if (s.indexOf('d') != -1) {
				s = StringUtils.replace(s, "dd", intToString(d, 2));
				s = StringUtils.replace(s, "d",  intToString(d, 1));
				hh = Math.abs(getHours());
			} else {
				hh = (int)getTotalHours();
			}
			if (s.indexOf('h') != -1) {
				s = StringUtils.replace(s, "hh", intToString(hh, 2));
				s = StringUtils.replace(s, "h",  intToString(hh, 1));
				mm = Math.abs(getMinutes());
			} else {
				mm = (int)getTotalMinutes();
			}
			if (s.indexOf('m') != -1) {
				s = StringUtils.replace(s, "mm", intToString(mm, 2));
				s = StringUtils.replace(s, "m",  intToString(mm, 1));
				ss = Math.abs(getSeconds());
			} else {
				ss = (int)getTotalSeconds();
			}
			fff = Math.abs(getMillisecond());
			if (s.indexOf('s') != -1) {
				s = StringUtils.replace(s, "ss", intToString(ss, 2));
				s = StringUtils.replace(s, "s",  intToString(ss, 1));
			}
			if (s.indexOf('f') != -1) {
				s = StringUtils.replace(s, "fff", intToString(fff, 3));
			}
		}
		return s;
	}
	
}
