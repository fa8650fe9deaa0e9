/*
 * Implements read, which queries the QueryEngine stored under the "data" context key. After the
 * entity name, the arguments come in triples of field, type and value, each added to a QueryRules
 * object. The result of findWhere for the entity and those rules is returned.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * Function: Read
 * Usage: (read <entity> [<field.0> <type.0> <value.0> ...])
 *  
 * Alias: read
 */
public class Read implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"read"};
	}



	@Override
	public Object execute(Dictionary2 context, Object[] arguments) 
	{
		// Only counts of the form 1 + 3k pass, e.g. 1, 4 or 7; 3 or 5 arguments would leave an
		// incomplete triple.
		if(arguments.length<1 || (arguments.length%3 != 1)) throw sneakyThrow(new Exception("Invalid arguments. Usage: (read <entity> [<field.0> <type.0> <value.0> ...])"));
		
		
		QueryEngine queryEngine = (QueryEngine)context.get("data");
		
		if(queryEngine == null) throw sneakyThrow(new Exception("'read' is not supported on this context"));
		
		QueryRules qr = new QueryRules();
		
		for(int i = 1;i<arguments.length;i+=3)
			qr.add((String)arguments[i], (String)arguments[i+1], arguments[i+2]);
		
		return queryEngine.findWhere((String)arguments[0], qr);		
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
