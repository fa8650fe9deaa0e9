/*
 * Formats a value by type name through the shared ValueFormatter instance, with args[0] as the
 * type and args[1] as the value.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import com.pelrizo.more.util.java.presentation.ValueFormatter;

public class FormatFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[]{"format"};
	}
	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		if (args.length >= 2) {
			// The second parameter is passed as null and the context goes along unchanged;
			// arguments past the second are ignored.
			return ValueFormatter.formatByType((String)args[0], null, args[1], context, ValueFormatter.getInstance());			
		} else {
			throw throwUnchecked(new Exception("Invalid arguments. Usage: (append <type> <value>)"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
