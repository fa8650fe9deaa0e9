/*
 * Implements the var and variable operations, which look up the first argument in the Dictionary2
 * stored under "variables" in the context.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;

public class VarFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "var", "variable" }; }

	@Override
	public Object execute(Dictionary2 vals, Object[] args) {
		return ((Dictionary2) vals.get("variables")).get(args[0]);
	}
}
