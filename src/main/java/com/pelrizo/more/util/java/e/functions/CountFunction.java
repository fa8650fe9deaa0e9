/*
 * Counts list elements: a single Sequence argument gives its size, and any other single argument,
 * or none at all, gives 0.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.expression.Operation;

public class CountFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "count" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		Sequence list = null;

		Integer result = null;

		if ((args.length == 1 && !(args[0] instanceof Sequence))
				|| args.length == 0) {
			result = Integer.valueOf(0);
		} else {
			// Several arguments are counted themselves, so (count 1 2 3) gives 3, but a Sequence
			// in first place is counted instead.
			list = new ArrayList(args);

			if (args[0] instanceof Sequence) {
				list = (Sequence) args[0];
			}

			result = new Integer(list.count());
		}

		return result;
	}
}
