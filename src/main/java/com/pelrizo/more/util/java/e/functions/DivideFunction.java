package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

public class DivideFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "/" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		if (args.length >= 2) {
			double value = ValueUtils.toDouble(args[0]);

			// Works left to right: (/ 100 4 5) is 100 / 4 = 25, then 25 / 5 = 5.0. A zero divisor
			// gives Infinity or NaN under double arithmetic, not an exception.
			for (int i = 1; i < args.length; i++) {
				value = value / ValueUtils.toDouble(args[i]);
			}

			return new Double(value);
		} else {
			throw throwUnchecked(new Exception(
					"Invalid arguments. Usage: (/ <value 1> <value 2> [ <value n> ])"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
