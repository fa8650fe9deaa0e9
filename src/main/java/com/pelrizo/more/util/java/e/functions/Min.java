package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: Min
 * Usage: (min <value 1> <value 2> [ <value n> ]) or min <array of values>
 * Exemple: (min (list 1 2 3)) ;
 *  
 * Alias: min
 */
public class Min implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"min"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		// Zero arguments fail, and so does one argument that is not a Sequence.
		if((arguments.length<2 && arguments.length == 1 && !(arguments[0] instanceof Sequence))||arguments.length==0) throw sneakyThrow(new Exception("Invalid arguments. Usage: (min <value 1> <value 2> [ <value n> ]) or min <array of values>"));
		
		Sequence items = new ArrayList(arguments);
		
		// A Sequence in first position replaces the argument list as the source of items, so later
		// arguments are not considered.
		if(arguments[0] instanceof Sequence)
			items = (Sequence)arguments[0];
		
		if(items.count() == 0)
			return null;
		
		double res = ValueUtils.toDouble(items.get(0));
		for(int i =0;i<items.count();i++)
		{
			double val = ValueUtils.toDouble(items.get(i));
			if(val<res) res = val;
		}
		return new Double(res);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
