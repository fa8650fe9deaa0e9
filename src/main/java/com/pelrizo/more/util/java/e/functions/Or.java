package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: Or
 * Usage: (or <value 1> <value 2> [ <value n> ])
 * Exemple: (or false false true) ;
 *  
 * Alias: or
 */
public class Or implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"or"};
	}
				
	@Override
	public Object execute(Dictionary2 context, Object[] arguments) 
	{	
		// At least two operands are required.
		if(arguments.length<2) throw sneakyThrow(new Exception("Invalid arguments: Or"));
		
		// Returns at the first true value; later arguments are not converted. A value that cannot
		// be read as a boolean counts as false.
		for(int i =0;i<arguments.length;i++)
			if(ValueUtils.toBoolean(arguments[i],false))
				return true;		
		return false;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
