/*
 * Implements month: a DateTime argument is used directly, anything else is converted with
 * ValueUtils.toDateTime using a null default, and month() of the result is returned as an Integer.
 * When no DateTime is obtained the result is null.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: Month
 * Usage: (month <datetime>)
 * Exemple: (month '2000-01-01') ;
 *  
 * Alias: month
 */
public class Month implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"month"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		if(arguments.length!=1) throw sneakyThrow(new Exception("Invalid arguments. Usage: (month <datetime>)"));
		
		Integer res = null;
		
		DateTime dt = null;
		
		// The instanceof check skips the conversion call for values that are already DateTime.
		if(arguments[0] instanceof DateTime)
			dt = (DateTime)arguments[0];
		else
			dt = ValueUtils.toDateTime(arguments[0],(DateTime)null);
		
		if(dt!=null)
			res = new Integer(dt.month());
		
		return res;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
