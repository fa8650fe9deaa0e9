/*
 * Implements the round operation. It converts a number and an optional digit count through
 * ValueUtils and returns the ValueUtils.round result as a Double.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class RoundFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "round" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		double x;
		// When no digit count is given, 0 is passed to ValueUtils.round.
		int y = 0;
		// Only one or two arguments are accepted.
		if(args.length <= 0 || args.length >= 3)
			throw new Exception("Invalid arguments. Usage: (round <number> [<num_digits>])");

		x = ValueUtils.toDouble(args[0]);
		
		if(args.length > 1)
			y = ValueUtils.toInt(args[1]);			
		
		return new Double(ValueUtils.round(x,y));
	}
}
