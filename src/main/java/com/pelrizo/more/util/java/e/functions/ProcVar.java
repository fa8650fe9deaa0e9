/*
 * Implements procvar, looking up a named value in the Variables object stored under the
 * "processVariables" key of the evaluation context. The argument's toString() is the variable
 * name, and a context without that object is rejected with an exception.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import com.pelrizo.more.util.java.kernel.Variables;

/**
 * Function: ProcVar
 * Usage: (procvar <property name>)
 * Exemple: (procvar answer) ;
 *  
 * Alias: procvar
 */
public class ProcVar implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"procvar"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{			
		if(arguments.length!=1) throw sneakyThrow(new Exception("Invalid arguments: procvar"));
	
		String name = arguments[0].toString();
		
		Variables vars = (Variables)context.get("processVariables");
		if(vars==null) throw sneakyThrow(new Exception("Invalid context: processProperties"));
		
		// Whatever Variables.get returns for the name, including null, is returned unchanged.
		return vars.get(name);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
