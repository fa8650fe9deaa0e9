/*
 * Implements notequal, choosing the comparison by the first argument's type. A String first
 * argument is compared with the second's toString() through StringUtils.isEqual, and a DateTime
 * first argument is compared by date order. In other cases the result is true when exactly one
 * side is null, false when both are, and otherwise the negation of StringUtils.areEqual.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: notequal
 * Usage: (notequal <value 1> <value 2>)
 * Exemple: (notequal 'super' 'admin') ;
 *  
 * Alias: notequal
 */
public class NotEqual implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"notequal"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		if(arguments.length!=2) throw sneakyThrow(new Exception("Invalid arguments: Not Equal"));
		
		if(arguments[0] instanceof String && arguments[1]!=null)
		{	if(StringUtils.isEqual((String)arguments[0],arguments[1].toString()))
				return false;
			else
				return true;
		}
		else
		if(arguments[0] instanceof DateTime)
		{
					// The second value is converted with DateTime.minValue() as default, so one
					// that cannot be read as a date is compared as that minimum.
					return ((DateTime)arguments[0]).compareTo(ValueUtils.toDateTime(arguments[1],DateTime.minValue()))!=0;
		}
		else
		{
			if(arguments[0] == null || arguments[1] == null)
				return arguments[0] != arguments[1];
			else
			if(StringUtils.areEqual(arguments[0],arguments[1]))
				return false;
			else
				return true;
		}			
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
