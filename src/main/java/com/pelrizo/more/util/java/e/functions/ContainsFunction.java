/*
 * Tests membership and returns false when there are not exactly two arguments or no branch matches
 * their types.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.expression.Operation;

public class ContainsFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "contains" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		boolean result = false;

		if (args.length == 2) {
			// Branch order matters: a Sequence or Dictionary2 first argument uses its own
			// contains, and only two Strings fall back to substring search.
			if (args[0] instanceof Sequence) {
				Sequence list = (Sequence) args[0];

				result = list.contains(args[1]);
			} else if (args[0] instanceof Dictionary2) {
				Dictionary2 list = (Dictionary2) args[0];

				result = list.contains(args[1]);
			} else if (args[0] instanceof String && args[1] instanceof String) {
				String value = (String) args[0];

				result = value.contains((String) args[1]);
			}
		}

		return result;
	}
}
