/*
 * Implements the time operation, which converts its single argument to a DateTime through
 * ValueUtils and returns its timeOfDay value.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class TimeFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "time" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		if(args.length != 1)
			throw new Exception("Invalid Arguments: Time");

		// The result is whatever timeOfDay returns, not a formatted string.
		return ValueUtils.toDateTime(args[0]).timeOfDay();
	}
}
