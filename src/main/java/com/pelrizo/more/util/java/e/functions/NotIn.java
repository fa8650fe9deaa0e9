package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: Not In
 * Usage: (notin <value> <value array>)
 * Exemple: (notin 'super' "'super','Utilizador'") ;
 *  
 * Alias: notin
 */
public class NotIn implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"notin"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		if(arguments.length!=2) throw sneakyThrow(new Exception("Invalid arguments: Not In"));
		
		// Substring search for the first value wrapped in single quotes. 'super' is found in
		// "'super','Utilizador'", giving false. A null first value searches for 'null'.
		return new Boolean(!(arguments[1].toString().indexOf("'"+arguments[0]+"'")!=-1));			
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
