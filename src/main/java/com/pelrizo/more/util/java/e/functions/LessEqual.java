/*
 * Implements the <= and lessequal comparison. A null on either side yields false; otherwise both
 * values are tried as numbers, with NaN marking a non-numeric value, and only when neither is
 * numeric does it fall back to DateTime or String ordering.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: <=
 * Usage: (<= <value 1> <value 2>)
 * Exemple: (<= 2.1 3.5) ;
 *  
 * Alias: lessequal
 */
public class LessEqual implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"<=","lessequal"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{
		if(arguments.length!=2) throw sneakyThrow(new Exception("Invalid arguments. Usage: (<= <value 1> <value 2>)"));
		if(arguments[0] == null || arguments[1] == null)
			return false;
		double a = ValueUtils.toDouble(arguments[0],Double.NaN);
		double b = ValueUtils.toDouble(arguments[1],Double.NaN);
		// Neither value is numeric: compare as dates or as strings
		if(Double.isNaN(a) && Double.isNaN(b)){
			// If either side is a DateTime, both are converted, with DateTime.minValue() used when
			// a value cannot be read as a date.
			if(arguments[0] instanceof DateTime || arguments[1] instanceof DateTime)	
				return ValueUtils.toDateTime(arguments[0],DateTime.minValue()).compareTo(ValueUtils.toDateTime(arguments[1],DateTime.minValue()))<=0;
			return ((String)arguments[0]).compareTo((String)arguments[1])<=0;
		}
		
		// If only one side is numeric the other is NaN, so the comparison is false, e.g. (<= 2
		// 'abc') returns false.
		return a<=b;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
