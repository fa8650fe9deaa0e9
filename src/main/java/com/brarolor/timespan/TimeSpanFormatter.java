/*
 * Expression operation, registered under the alias formattedtimespan, that turns a millisecond
 * count into text in one chosen unit. execute accepts two or three arguments: the unit code, the
 * value and an optional style. It prints the total in that unit with one decimal, using the long
 * unit name when the style is expanded.
 */
package com.brarolor.timespan;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.TimeSpan;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

import java.util.Arrays;
import java.util.Locale;

import lombok.SneakyThrows;

public class TimeSpanFormatter implements Operation {

	/**
	 * Unit codes are case sensitive, so "M" is months and "m" minutes; an empty or unknown code
	 * falls back to the time span's own toString.
	 */
	private String[] units = {"s", "m", "h", "D", "M", "Y"};

	@Override
	public String[] getAliases() {
		return new String[]{"formattedtimespan"};
	}

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 context, Object[] arguments) {
		String displayThis;

		try {

			int argsLength = arguments.length;

			if (argsLength > 3 || argsLength < 2)
				throw new Exception("Invalid arguments. Usage: formattedtimespan <format> <timespan> <style> [optional]");

			Object format = arguments[0];
			Object value = arguments[1];
			boolean expanded = false;

			if (argsLength > 2) {
				expanded = String.valueOf(arguments[2]).equalsIgnoreCase("expanded");
			}

			final String sIn = (format instanceof String) ? (String) format : "";

			TimeSpan time = TimeSpan.ofMillis(ValueUtils.toLong(value));
			String su = "";
			double mulVal = 0;

			if (StringUtils.isEmpty(sIn) || (!Arrays.asList(units).contains(sIn))) {
				displayThis = time.toString();
			} else {

				if (sIn.equals(units[0])) {
					mulVal = time.getTotalSeconds();
					su = expanded ? "seconds" : sIn;
				} else if (sIn.equals(units[1])) {
					mulVal = time.getTotalMinutes();
					su = expanded ? "minutes" : sIn;
				} else if (sIn.equals(units[2])) {
					mulVal = time.getTotalHours();
					su = expanded ? "hours" : sIn;
				} else if (sIn.equals(units[3])) {
					mulVal = time.getTotalDays();
					su = expanded ? "days" : sIn;
				} else if (sIn.equals(units[4])) {
					// Months and years assume 365-day years, e.g. 730 days give 24.0 M or 2.0 Y.
					mulVal = time.getTotalDays() / (365.0 / 12.0);
					su = expanded ? "months" : sIn;
				} else if (sIn.equals(units[5])) {
					mulVal = time.getTotalDays() / 365.0;
					su = expanded ? "years" : sIn;
				}

				// The default locale picks the decimal separator; e.g. 120000 ms with m and the
				// expanded style prints "2.0 minutes".
				displayThis = String.format(Locale.getDefault(), "%.1f %s", mulVal, su);
			}
		} catch (Exception e) {
			throw e;
		}

		return displayThis;
	}
}
