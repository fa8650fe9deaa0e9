/*
 * Chooses between two values that are already evaluated, using a condition converted through
 * ValueUtils.toBoolean.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

import lombok.SneakyThrows;

public class IfOperation implements Operation
{

	@Override
	public String[] getAliases()
	{
		return new String[]
        {
            "if"
        };
	}


	@Override
	@SneakyThrows
	public Object execute(Dictionary2 context, Object[] arguments)
	{

		if (arguments.length != 3)
			throw new Exception("Invalid arguments. Usage: (if <boolean value> <true-value> <false-value>)");

		Object condition = arguments[0];

		boolean cond = false;
		
		try
		{
			cond = ValueUtils.toBoolean(condition);
		}
		catch(Exception e)
		{
			// Any conversion failure is replaced by an exception with a fixed message, and the
			// original cause is dropped.
			throw new Exception("Unable to Parse <boolean value> argument");
		}
		
		// FormulaEvaluator evaluates every argument before execute runs, so both branch
		// expressions have already run; only the choice of value depends on the condition.
		return cond ? arguments[1] : arguments[2];
	}

}
