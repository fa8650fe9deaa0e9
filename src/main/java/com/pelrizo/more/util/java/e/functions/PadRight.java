/*
 * Implements pad-right, handing the first argument's string form, a size read from the second
 * argument's text and an optional padding character to StringUtils.padRight. If the first argument
 * is null, null is returned.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: pad-right
 * Usage:  (pad-right <string> <size> [<padding char>])
 * Exemple: (pad-right 'abc' 10)
 *  
 * Alias: pad-right
 */
public class PadRight implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"pad-right"};
	}
	
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{			
		
		if(arguments.length!=2 && arguments.length!=3) throw sneakyThrow(new Exception("Invalid arguments. Usage: pad-right <string> <size> [<padding char>]"));
		
		if(arguments[0] == null) return null;
		
		// The padding is the first character of the third argument when one is given, else a
		// space; e.g. (pad-right 'abc' 6 '-') pads with '-'.
		return StringUtils.padRight(arguments[0].toString(),ValueUtils.toInt(arguments[1].toString()),arguments.length==3 ? arguments[2].toString().charAt(0) : ' ');
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
