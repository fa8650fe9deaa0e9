/*
 * Converts a value to DateTime and returns it as text, by default in yyyy-MM-dd HH:mm:ss, or
 * returns null when the value is null.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

public class DateTimeFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "datetime" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		if (args.length > 0) {
			String format = "yyyy-MM-dd HH:mm:ss";

			// The second argument sets the pattern only when exactly two are given; with three or
			// more, the extras are ignored and the default pattern stays.
			if (args.length == 2) {
				format = (String) args[1];
			}

			return args[0] != null ? ValueUtils.toDateTime(args[0]).toString(format) : null;
		} else {
			throw throwUnchecked(new Exception("Invalid arguments: datetime"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
