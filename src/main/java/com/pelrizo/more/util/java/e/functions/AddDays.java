/*
 * Implements the adddays operation: the first argument is converted to a day count and the second
 * to a DateTime, and the shifted DateTime returned by addDays is the result. A wrong argument
 * count or a null date is rejected with an undeclared checked exception.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: AddDays
 * Usage: (adddays <number of days> <datetime>)
 * Exemple: (adddays 3 '2000-01-31') ;
 *  
 * Alias: adddays
 */
public class AddDays implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"adddays"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		if(arguments.length!=2) throw sneakyThrow(new Exception("Invalid arguments. Usage: adddays <days> <datetime>"));
		
		
		Object arg0 = arguments[0];
		Object arg1 = arguments[1];
		
		if(arg1 == null) throw sneakyThrow(new Exception("Invalid arguments. Usage: adddays <days> <datetime>"));
		
		double nDays = ValueUtils.toDouble(arg0);
		
		DateTime dt = ValueUtils.toDateTime(arg1);
		
		dt = dt.addDays(nDays);
		
		return dt;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the checked exception is thrown as is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
