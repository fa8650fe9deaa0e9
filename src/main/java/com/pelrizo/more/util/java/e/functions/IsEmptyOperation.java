/*
 * Returns true only for a non-null value whose toString() is empty; null gives false.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;

import lombok.SneakyThrows;

public class IsEmptyOperation implements Operation
{

	@Override
	public String[] getAliases()
	{
		return new String[]
        {
            "isempty"
        };
	}


	@Override
	@SneakyThrows
	public Object execute(Dictionary2 context, Object[] arguments)
	{

		if (arguments.length != 1)
			throw new Exception("Invalid arguments: Is Empty");

		// Null is tested first, so toString() is never called on a null value.
		return new Boolean(arguments[0] != null && arguments[0].toString().length() == 0);
	}

}
