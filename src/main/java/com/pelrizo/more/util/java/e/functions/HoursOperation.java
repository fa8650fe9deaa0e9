/*
 * Extracts hours from a value. A TimeSpan yields its total hours as a Double, while a DateTime, or
 * any value that ValueUtils converts to one, yields its hour() as an Integer, so the result type
 * depends on the input.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.TimeSpan;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

import lombok.SneakyThrows;

public class HoursOperation implements Operation
{

	@Override
	public String[] getAliases()
	{
		return new String[]
        {
            "hours"
        };
	}


	@Override
	@SneakyThrows
	public Object execute(Dictionary2 context, Object[] arguments)
	{
		Number result = null;
		
		if (arguments.length != 1)
			throw new Exception("Invalid arguments. Usage: (hours <datetime/timespan>)");
		
		if (arguments[0] instanceof TimeSpan)
			result = new Double(((TimeSpan)arguments[0]).getTotalHours());
		else 
		{
			DateTime d = null;
			if (arguments[0] instanceof DateTime)
			{
				d = (DateTime)arguments[0];
			}
			else 
				d = ValueUtils.toDateTime(arguments[0], (DateTime)null);
				
			if (d != null)
			{
				result = new Integer(d.hour());
			}
		}

		return result;
		
	}
}
