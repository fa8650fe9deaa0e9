/*
 * Implements the trim operation, which removes leading and trailing whitespace from the text of
 * its single argument.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class TrimFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "trim" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		if(args.length != 1)
			throw new Exception("Invalid arguments. Usage: trim <string>");

		// toString is called first, so a non-string value such as a number is trimmed as its text.
		return args[0].toString().trim();
	}
}
