/*
 * Implements removediacritics, turning its argument into a string, with null becoming empty, and
 * returning it with accents stripped and any non-ASCII characters removed.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;

import java.text.Normalizer;

/**
 * Function: RemoveDiacritics
 * Usage: (removediacritics <value 1>) ;
 * Exemple: (removediacritics 'abc') ;
 *  
 * Alias: removediacritics
 */
public class RemoveDiacritics implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"removediacritics"};
	}

	@Override
	public Object execute(Dictionary2 context, Object[] arguments) 
	{
		if(arguments.length!=1) throw sneakyThrow(new Exception("Invalid arguments. Usage: (removediacritics <value 1>)"));
				
		String a = "";
		
		if(arguments[0]!=null)
			a = a+arguments[0];
		
		// NFD decomposition splits an accented letter such as é into e plus a combining accent, so
		// the replaceAll below drops only the accent; characters with no ASCII base are dropped
		// entirely.
		String normalized = Normalizer.normalize(a,Normalizer.Form.NFD);
		
		return normalized.replaceAll("[^\\p{ASCII}]", "");
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
