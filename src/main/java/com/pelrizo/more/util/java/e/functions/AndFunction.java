/*
 * Implements the and operation over two or more arguments, returning Boolean.TRUE only when every
 * argument converts to true.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class AndFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "and" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		if(args.length < 2)
			throw new Exception("Invalid arguments: And");
		
		for(int i = 0; i < args.length; i++)
		{
			// The loop stops at the first argument that does not convert to true and returns FALSE
			// without converting the rest.
			if(!ValueUtils.toBoolean(args[i], false))
				return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}
}
