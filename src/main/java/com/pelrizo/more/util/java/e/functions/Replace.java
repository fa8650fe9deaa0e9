package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: Replace
 * Usage: (replace 'abc' 'a' 'A')
 * Exemple: (replace 'abc' 'a' 'A') ;
 *  
 * Alias: replace
 */
public class Replace implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"replace"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		// Two or three arguments are allowed.
		if(arguments.length!=3 && arguments.length!=2) throw sneakyThrow(new Exception("Invalid arguments. Usage: replace <string> <originalsubstring> <newsubstring>"));
		
		// Arguments are converted by string concatenation, so null becomes "null". With two
		// arguments, the substring is replaced with an empty string.
		if(arguments.length == 3)
			return StringUtils.replace(""+arguments[0], ""+arguments[1], ""+arguments[2]);
		else
			return StringUtils.replace(""+arguments[0], ""+arguments[1], "");
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
