/*
 * Reads a field value from the evaluation context, where a Dictionary2 stored under "fieldsValue"
 * is consulted first.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;

public class FieldFunction implements Operation {

	@Override
	public String[] getAliases() {
		return new String[]{"field"};
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		if(args.length >= 1) {
			Object column = args[0];
			
			if(args.length > 1) {
				// With two or more arguments the second names the column and the first is not
				// used, so (field "a" "b") reads "b".
				column = args[1];
			}
			
			Dictionary2 data = context;
			
			//A fieldsValue dictionary that holds the column takes precedence over the context
			if(context.contains("fieldsValue") && ((Dictionary2)context.get("fieldsValue")).contains(column)) {
				// The "fieldsValue" entry must hold a Dictionary2 for these casts to succeed.
				data = ((Dictionary2)context.get("fieldsValue"));
			}
			
			return data.get(column);
		} else {
			throw throwUnchecked(new Exception("Invalid arguments. Usage: (field <value 1>)"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
