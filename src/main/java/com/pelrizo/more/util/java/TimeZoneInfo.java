/*
 * Describes the default time zone as its raw offset in milliseconds and its daylight flag joined
 * by "|", and appends the fixed values 3 and 10 when daylight time is used.
 */
package com.pelrizo.more.util.java;

import java.util.TimeZone;

public class TimeZoneInfo {

	public static String  describeZone() {

		TimeZone tz = TimeZone.getDefault();

		StringBuffer  sb = new StringBuffer();

		sb.append(tz.getRawOffset()).append("|").append(tz.useDaylightTime());

		if (tz.useDaylightTime()) {
			sb.append("|").append(3).append("|").append(10);
		}

		String info = sb.toString();

		return info;
	}

}
