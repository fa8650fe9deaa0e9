/*
 * Returns a flow variable by name from the context entry "flowVariables", which may be a Variables
 * object or a plain Dictionary2.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import com.pelrizo.more.util.java.kernel.Variables;

public class FlowVarFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "flowvar" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		if (args.length == 1) {
			// The name is the toString of the single argument, so non-string names are accepted.
			String name = args[0].toString();

			Object data = context.get("flowVariables");

			Variables flowVariables = null;

			if (data instanceof Variables) {
				flowVariables = (Variables) context.get("flowVariables");
			} else if (data instanceof Dictionary2) {
				// A plain Dictionary2 is wrapped in a new Variables on every call before the
				// lookup.
				flowVariables = new Variables((Dictionary2) data);
			}

			if (flowVariables != null) {
				return flowVariables.get(name);
			} else {
				// A missing entry, or one of any other type, is reported as an invalid context.
				throw throwUnchecked(new Exception("Invalid context: flowvar"));
			}
		} else {
			throw throwUnchecked(new Exception("Invalid arguments: flowvar"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
