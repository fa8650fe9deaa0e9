/*
 * Returns the character count of a String argument and 0 for null. When the argument is not a
 * String, it logs at debug level and returns null.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import com.pelrizo.more.util.java.logging.Logger;

import lombok.SneakyThrows;

public class LengthOperation implements Operation
{

	private static Logger log = new Logger();
	
	@Override
	public String[] getAliases()
	{
		return new String[]
        {
            "length"
        };
	}


	@Override
	@SneakyThrows
	public Object execute(Dictionary2 context, Object[] arguments)
	{

		// Any arguments after the first are ignored.
		if (arguments == null || arguments.length < 1)
			throw new Exception("Invalid arguments. Usage: length <string>");

		try
		{
			// A non-String argument makes the cast throw ClassCastException, which the catch below
			// logs at debug level.
			if (arguments[0] == null)
				return new Integer(0);
			else 
				return new Integer(((String)arguments[0]).length());
		}
		catch(Exception ex)
		{
			Logger.debug(log, "Evaluate", ex);
		}
		
		new Exception("Invalid argument type."); 
		return null;

	}
	
}
