package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: Not
 * Usage: (not <value 1>)
 * Exemple: (not true) ;
 *  
 * Alias: not
 */
public class Not implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"not"};
	}
				
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{
		// Exactly one argument is allowed.
		if(arguments.length!=1) throw sneakyThrow(new Exception("Invalid arguments: Not"));	
		// Negates the ValueUtils.toBoolean reading of the argument; the result is always a Boolean
		// object.
		return new Boolean(!ValueUtils.toBoolean(arguments[0]));
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
