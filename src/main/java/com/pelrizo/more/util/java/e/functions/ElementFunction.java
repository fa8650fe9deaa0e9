/*
 * Looks up one element of a Sequence by index or of a Dictionary2 by key, with args[0] as the
 * index or key and args[1] as the container.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

public class ElementFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "element" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		Object result = null;

		if (args.length >= 2 && (args[1] instanceof Sequence || args[1] instanceof Dictionary2)) {
			if (args[1] instanceof Sequence) {
				// The index goes through ValueUtils.toInt, and one outside 0 to count - 1 returns
				// null, so (element 2 [a b c]) gives c and (element 3 [a b c]) gives null.
				int position = ValueUtils.toInt(args[0]);
	
				Sequence list = (Sequence) args[1];
	
				if (position >= 0 && position < list.count()) {
					result = list.get(position);
				}
			} else {
				Dictionary2 values = (Dictionary2)args[1];
				
				// args[0] is used as the key as passed, without conversion.
				result = values.get(args[0]);
			}
		} else {
			throw throwUnchecked(new Exception(
					"Invalid arguments. Usage: (element <index> <list>)"));
		}

		return result;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
