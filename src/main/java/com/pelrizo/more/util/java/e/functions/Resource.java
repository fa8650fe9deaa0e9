package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import com.pelrizo.more.util.java.presentation.ResourceManager;

/**
 * Function: Resource
 * Usage: (resource <data>)
 * Exemple: (resource 'schedule2.send.start') ;
 *  
 * Alias: resource
 */
public class Resource implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"resource"};
	}

	@Override
	public Object execute(Dictionary2 context, Object[] arguments) 
	{
		// At least one argument is required; any after the first are ignored.
		if(arguments.length<1) throw sneakyThrow(new Exception("Invalid arguments. Usage: (resource <value>)"));
			
		// The key comes from string concatenation, so a null argument looks up "null".
		return ResourceManager.resolveKey(""+arguments[0]);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
