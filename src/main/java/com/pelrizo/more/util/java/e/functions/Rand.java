package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

import java.util.Random;

/**
 * Function: Rand
 * Usage: (rand [ <value 0..2> ])
 * Exemple: (rand 0 10) ;
 *  
 * Alias: rand
 */
public class Rand implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"rand"};
	}
	
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{	
		int r = 0;
		
		Random rand = new Random();
		
		switch(arguments.length)
		{
			case 2:
				int min = ValueUtils.toInt(arguments[0]);
				int max = ValueUtils.toInt(arguments[1]);
				// nextInt(max-min+1) gives 0..max-min, then min is added, so (rand 5 10) ranges
				// over 5..10. max must be at least min, or nextInt throws.
				r = rand.nextInt(max-min+1)+min;
				break;
			case 1:
				max = ValueUtils.toInt(arguments[0]);
				// Gives 0..max inclusive; max must be at least 0.
				r=rand.nextInt(max+1)+0;
				break;
			case 0:
				// Without arguments, any int can be returned, including negatives.
				r = rand.nextInt();
				break;
			default:
				throw sneakyThrow(new Exception("Invalid arguments. Usage: (rand [ <value 0..2> ])"));
		}
		return new Integer(r);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
