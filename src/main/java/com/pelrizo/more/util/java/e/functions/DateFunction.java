/*
 * Reduces a value to its date alone: the value is converted to a DateTime, formatted as yyyy-MM-dd
 * and parsed back, which drops the time of day.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

public class DateFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "date" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		if (args.length == 1) {
			DateTime date = ValueUtils.toDateTime(args[0]);

			// When ValueUtils.toDateTime gives null, null is returned as is; any count other than
			// one argument raises an error.
			return date != null ? ValueUtils.toDateTime(date.toString("yyyy-MM-dd")) : date;
		} else {
			throw throwUnchecked(new Exception("Invalid arguments: Date"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
