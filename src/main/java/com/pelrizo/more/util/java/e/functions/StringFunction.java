/*
 * Turns one value into text: null stays null, a DateTime goes through StringUtils.formatDateTime,
 * and anything else uses its toString.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import com.pelrizo.more.util.java.StringUtils;

public class StringFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "string" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		// Any argument count other than one raises the usage error rather than joining several
		// values.
		if (args.length == 1) {
			Object value = args[0];

			if (value == null) {
				return null;
			} else if (value instanceof DateTime) {
				// DateTime is checked before the toString fallback, so dates take the StringUtils
				// format rather than DateTime's own.
				DateTime date = (DateTime) value;

				return StringUtils.formatDateTime(date);
			} else {
				return value.toString();
			}
		} else {
			throw throwUnchecked(new Exception(
					"Invalid arguments. Usage: (string <value>) "));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
