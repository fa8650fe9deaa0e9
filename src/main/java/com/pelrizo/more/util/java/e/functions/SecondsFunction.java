/*
 * Implements the seconds operation. For a TimeSpan it returns the total seconds as a Double. For a
 * date-time it returns only the seconds field as an Integer.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.TimeSpan;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class SecondsFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "seconds" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		Number val = null;

		if(args.length != 1)
			throw new Exception("Invalid arguments. Usage: (seconds <datetime/timespan>)");

		// The TimeSpan case gives the whole span in seconds, while the date-time case below gives
		// only the seconds component of the clock time.
		if(args[0] instanceof TimeSpan)
			val = new Double(((TimeSpan) args[0]).getTotalSeconds());
		else {
			DateTime dt = null;
			if(args[0] instanceof DateTime)
				dt = (DateTime) args[0];
			else
				dt = ValueUtils.toDateTime(args[0],(DateTime) null);
			// When no DateTime results, val stays null and null is returned.
			if(dt != null)
				val = new Integer(dt.second());
		}

		return val;
	}
}
