/*
 * Implements the upper operation, which returns its single String argument in upper case and
 * passes a null argument through as null.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class UpperFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "upper" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		if(args.length != 1)
			throw new Exception("Invalid arguments. Usage: (upper <string>)");
		else if(args[0] == null)
			return null;
		else if(!(args[0] instanceof String))
			throw new Exception("Upper: Argument is not a string");

		return ((String) args[0]).toUpperCase();
	}
}
