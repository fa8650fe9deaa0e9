/*
 * Implements the addhours expression operation. It converts an hour count and a date-time through
 * ValueUtils, shifts the date-time by that many hours, and returns a formatted date string rather
 * than a DateTime.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class AddHoursFunction implements Operation
{
	@Override
	public String[] getAliases() { return new String[] { "addhours" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		if(args.length != 2)
			throw new Exception("Invalid arguments. Usage: addhours <hours> <datetime>");

		// The hour count is read as a double, so a fractional value such as 1.5 is passed to
		// addHours as is.
		double hrs = ValueUtils.toDouble(args[0]);
		DateTime dt = ValueUtils.toDateTime(args[1]);

		return StringUtils.formatDate(dt.addHours(hrs));
	}
}
