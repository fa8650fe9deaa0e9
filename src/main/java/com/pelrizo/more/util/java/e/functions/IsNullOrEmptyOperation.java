/*
 * Returns true for null, for a String that StringUtils.isNullOrEmpty accepts, and for a Sequence
 * or Dictionary2 whose count is zero; any other value gives false.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.expression.Operation;

import lombok.SneakyThrows;

public class IsNullOrEmptyOperation implements Operation
{


	@Override
	public String[] getAliases()
	{
		return new String[]
        {  
		    "isnullorempty"
        };
	}


	@Override
	@SneakyThrows
	public Object execute(Dictionary2 context, Object[] arguments)
	{

		if (arguments.length != 1)
			throw new Exception("Invalid arguments: Is Null Or Empty");

        // Each instanceof check guards its cast, and because && binds tighter than ||, each type
        // test pairs only with its own emptiness check.
        return (arguments[0] == null
            || (arguments[0] instanceof String) && StringUtils.isNullOrEmpty((String)arguments[0])
            || (arguments[0] instanceof Sequence) && ((Sequence)arguments[0]).count() == 0
            || (arguments[0] instanceof Dictionary2) && ((Dictionary2)arguments[0]).count() == 0
            );
	}

}
