/*
 * Implements the startswith operation. It tests whether the text of the first argument begins with
 * the text of the second argument.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class StartsWithFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "startswith" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		if(args.length != 2)
			throw new Exception("Invalid arguments: Starts With");

		// Both values are turned into text by concatenation, so 123 and 12 give true, and a null
		// argument is compared as "null".
		return new Boolean((args[0] + "").startsWith(args[1] + ""));
	}
}
