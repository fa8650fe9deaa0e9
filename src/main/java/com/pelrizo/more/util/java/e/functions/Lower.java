/*
 * Implements lower, returning a String argument in lower case. Null passes through as null, and a
 * non-String argument is rejected with an undeclared checked exception rather than being converted
 * with toString.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: Lower
 * Usage: (lower <string>)
 * Exemple: (lower 'super') ;
 *  
 * Alias: lower
 */
public class Lower implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"lower"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		if(arguments.length!=1) throw sneakyThrow(new Exception("Invalid arguments. Usage: (lower <string>)"));
		
		String a = null;

		
		if(arguments[0] == null) return null;
		else
			if(arguments[0] instanceof String)
				a = ((String)arguments[0]).toLowerCase();
			else
				throw sneakyThrow(new Exception("Lower: Argument is not a string"));
	
		return a;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
