/*
 * Returns DateTime.dayOfWeek for a single date argument as an Integer; non-DateTime values are
 * parsed from their toString text.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;

public class DayOfWeekFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "dayofweek" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		if (args.length == 1) {
			DateTime value;

			Object src = args[0];

			if (src instanceof DateTime) {
				value = (DateTime) src;
			} else {
				try {
					// Any exception here, a parse failure or the NullPointerException from a null
					// argument, is replaced by "Error parsing date.", dropping the original cause.
					value = DateTime.parse(args[0].toString());
				} catch (Exception e) {
					throw throwUnchecked(new Exception("Error parsing date."));
				}
			}

			// The numbering of the result is whatever DateTime.dayOfWeek uses.
			return new Integer(value.dayOfWeek());
		} else {
			throw throwUnchecked(new Exception("Invalid arguments: dayofweek"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
