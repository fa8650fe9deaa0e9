/*
 * Puts an element at the front of a list. With one argument a new single-element list is built;
 * with two, the element is inserted at index 0 of the given Sequence itself, and that same
 * Sequence is returned.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.expression.Operation;

public class ConsFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "cons" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		// Any other argument count, including zero, raises the usage error.
		if (args.length == 1 || args.length == 2) {
			Object element = args[0];
			Sequence list = null;

			if (args.length == 2) {
				list = (Sequence) args[1];
			} else {
				list = new ArrayList();
			}

			list.insert(0, element);

			return list;
		} else {
			throw throwUnchecked(new Exception(
					"Invalid arguments. Usage: (cons <element> [ <list> ])"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
