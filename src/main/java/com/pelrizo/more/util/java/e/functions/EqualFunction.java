/*
 * Compares two values under the aliases = and equal, choosing the comparison from the type of the
 * first argument only.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

public class EqualFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "=", "equal" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		if (args.length == 2) {
			boolean result = true;
			
			// A String first argument is compared as text with the second's toString, so "5" and
			// the number 5 go through StringUtils.textEquals as "5" against "5".
			if (args[0] instanceof String && args[1] != null) {
				result = StringUtils.textEquals((String)args[0], args[1].toString());
			} else if(args[0] instanceof DateTime){
				// A second value that is null or cannot be converted becomes DateTime.minValue
				// before comparing.
				result = ((DateTime)args[0]).compareTo(ValueUtils.toDateTime(args[1], DateTime.minValue())) == 0;
			} else if(args[0] == null || args[1] == null) {
				// Reached when either value is null: two nulls are equal, and one null is not.
				result = args[0] == args[1];
			} else {
				result = StringUtils.valueEquals(args[0], args[1]);
			}
			
			return result;
		} else {
			throw throwUnchecked(new Exception("Invalid arguments: Equal"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
