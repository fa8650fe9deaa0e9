/*
 * Implements minutes, whose result depends on the argument type. A TimeSpan gives
 * getTotalMinutes() as a Double, while anything else is taken as a DateTime and gives dt.minute()
 * as an Integer. A value that cannot be converted to a DateTime returns null.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.TimeSpan;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: Minutes
 * Usage: (minutes <datetime/timespan>)
 * Exemple: (minutes '2000-01-01 15:00:00.000') ;
 *  
 * Alias: minutes
 */
public class Minutes implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"minutes"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		if(arguments.length!=1) throw sneakyThrow(new Exception("Invalid arguments. Usage: (minutes <datetime/timespan>)"));
		
		Number res = null;
		if(arguments[0] instanceof TimeSpan){
			res = new Double(((TimeSpan)arguments[0]).getTotalMinutes());
		}
		else
		{
			DateTime dt = null;
			
			if(arguments[0] instanceof DateTime)
				dt = (DateTime)arguments[0];
			else
				dt = ValueUtils.toDateTime(arguments[0],(DateTime)null);
			
			if(dt!=null)
				res = new Integer(dt.minute());
		}
		return res;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
