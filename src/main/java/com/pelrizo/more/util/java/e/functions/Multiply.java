package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: *
 * Usage: (* <value 1> <value 2> [ <value n> ])
 * Exemple: (* 3 4) ;
 *  
 * Alias: *
 */
public class Multiply implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"*"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		if(arguments.length<2) throw sneakyThrow(new Exception("Invalid arguments. Usage: (* <value 1> <value 2> [ <value n> ])"));
		
		// Starting from 1, the multiplicative identity, lets the loop treat every argument alike;
		// e.g. (* 3 4) gives 1*3*4 = 12.0.
		double r = 1;
		
		for(int i =0;i<arguments.length;i++)
			r*=ValueUtils.toDouble(arguments[i]);
		return new Double(r);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
