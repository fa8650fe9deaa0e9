/*
 * Formats a date with a pattern given as the second of exactly two arguments; other counts raise
 * the usage error.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

public class DateFormatFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "dateformat" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		if (args.length == 2) {
			DateTime date = null;

			if (args[0] instanceof DateTime) {

				date = (DateTime) args[0];
			} else {
				// Non-DateTime values go through ValueUtils.toDateTime with a null default, so
				// input it cannot convert yields a null result instead of formatted text.
				date = ValueUtils.toDateTime(args[0], (DateTime) null);
			}

			return date != null ? date.toString((String) args[1]) : null;
		} else {
			throw throwUnchecked(new Exception(
					"Invalid arguments. Usage: (dateformat <datetime> <format>)"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
