/*
 * Implements the subtract and - operations. When both operands parse as dates it returns the
 * DateTime difference; otherwise it returns the numeric difference of the two arguments as a
 * Double.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class SubtractFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "subtract", "-" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		Object _x, _y;

		if(args.length != 2)
			throw new Exception("Invalid arguments. Usage: subtract <value 1> <value 2>");

		_x = args[0];
		_y = args[1];

		// a date or string operand paired with a missing value gives no result
		if((_x instanceof DateTime || _x instanceof String ||
				_y instanceof DateTime || _y instanceof String) && (_x == null || _y == null))
			return null;

		// Both operands are first tried as dates through their text. If either parse fails, both
		// operands go back to their original values.
		try {
			// A null operand that reaches this point makes toString throw, and that case also ends
			// in the catch.
			_x = DateTime.parse(_x.toString());
			_y = DateTime.parse(_y.toString());
		} catch (Exception ex) {
			_x = args[0];
			_y = args[1];
		}

		// Only when both parses succeed is DateTime.subtract used.
		if(_x instanceof DateTime && _y instanceof DateTime)
			return ((DateTime) _x).subtract((DateTime) _y);

		// The numeric path converts the original arguments, so 10 and 4 give 6.0.
		return new Double(ValueUtils.toDouble(args[0]) - ValueUtils.toDouble(args[1]));
	}
}
