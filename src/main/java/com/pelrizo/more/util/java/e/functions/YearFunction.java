/*
 * Implements the year operation. It takes a DateTime, or a value whose text parses as one, and
 * returns its year.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class YearFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "year" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		DateTime dt;

		if(args.length != 1)
			throw new Exception("Invalid Arguments: date");

		// A DateTime argument is used directly. Any other value is parsed from its text.
		if(args[0] instanceof DateTime)
			dt =  (DateTime) args[0];
		else
			try
			{
				dt = DateTime.parse(args[0].toString());
			} catch(Exception ex)
			{
				// Any parse failure is replaced by this generic exception, so the original parse
				// message is not passed on.
				throw new Exception("Error parsing date");
			}

		return dt.year();
	}
}
