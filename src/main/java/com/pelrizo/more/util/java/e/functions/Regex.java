/*
 * Implements regex, testing whether a pattern occurs anywhere in a value, with an optional third
 * argument that inverts the answer.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Function: regex
 * Usage:  (regex <regex expression> <value> <negated (optional)>])
 * Exemple: (regex '.*@' '123a@b') ;
 *  
 * Alias: regex
 */
public class Regex implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"regex"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		if(arguments.length<2) throw sneakyThrow(new Exception("Invalid arguments. Usage: (regex <regex expression> <value> <negated (optional)>])"));			
		String regex = (String)arguments[0];
		String value = (String)arguments[1];
		boolean negated = false;
		
		if(arguments.length>2)
			negated = ValueUtils.toBoolean(arguments[2]);
		
		// The pattern is compiled on every call, so a malformed expression raises
		// PatternSyntaxException during evaluation.
		Pattern pattern = Pattern.compile(regex);

		Matcher matcher = pattern.matcher(value);
		
        // find() looks for a match anywhere in the value, and comparing with negated flips it:
        // '.*@' on '123a@b' finds a match, giving true, or false when negated.
        return negated!=matcher.find();    
       
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
