/*
 * Implements the addminutes expression operation. It converts a minute count and a date-time
 * through ValueUtils, shifts the date-time by that many minutes, and returns a formatted date
 * string rather than a DateTime.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class AddMinutesFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "addminutes" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		if(args.length != 2)
			throw new Exception("Invalid arguments. Usage: addminutes <minutes> <datetime>");

		Object val1 = args[0];
		Object val2 = args[1];

		// The argument order is fixed: the minute count comes first and the date-time second, so
		// (addminutes 30 <datetime>) adds thirty minutes.
		double d1 = ValueUtils.toDouble(val1);
		DateTime dt = ValueUtils.toDateTime(val2);

		return StringUtils.formatDate(dt.addMinutes(d1));
	}
}
