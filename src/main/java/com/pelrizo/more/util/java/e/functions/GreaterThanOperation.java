/*
 * Implements ">" for two values. If either value is null the result is false. If either value
 * converts to a number, the numbers are compared; otherwise DateTime values are compared, and
 * failing that, the two values are compared as Strings.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

import lombok.SneakyThrows;

public class GreaterThanOperation implements Operation
{

	@Override
	public String[] getAliases()
	{
		return new String[]
        {
            ">",
            "greater"
        };
	}


	@Override
	@SneakyThrows
	public Object execute(Dictionary2 context, Object[] arguments)
	{

		if (arguments.length != 2)
			throw new Exception("Invalid arguments. Usage: (> <value 1> <value 2>)");

		if (arguments[0] == null || arguments[1] == null)
			return false;

		else
		{

			double arg0 = ValueUtils.toDouble(arguments[0], Double.NaN);
			double arg1 = ValueUtils.toDouble(arguments[1], Double.NaN);

			boolean v = false;

						
			// This branch runs when at least one side is numeric. Any comparison with NaN is
			// false, so (> 5 "abc") yields false.
			if (!Double.isNaN(arg0) || !Double.isNaN(arg1)) //double comparisson
			{
				
				v = (arg0 > arg1);
			}
			else
			{	
				
				if ((arguments[0] instanceof DateTime) || (arguments[1] instanceof DateTime)) //date comparisson
				{
					// An argument that does not convert to a DateTime falls back to
					// DateTime.maxValue() before the two are compared.
					v = (ValueUtils.toDateTime(arguments[0], DateTime.maxValue()).compareTo(ValueUtils.toDateTime(arguments[1], DateTime.maxValue())) > 0);
				}
				else //string comparisson
				{
					// Reached only when neither value is numeric and neither is a DateTime; both
					// are cast to String and compared lexicographically with compareTo.
					v = (((String)arguments[0]).compareTo((String)arguments[1]) > 0);
				}
			}

			return v;
		}
	}

}
