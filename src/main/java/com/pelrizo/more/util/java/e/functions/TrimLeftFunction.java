/*
 * Implements the trim-left operation. It strips leading characters from a string using
 * StringUtils.trimLeft, with an optional second argument that lists the characters to strip.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class TrimLeftFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "trim-left" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		String ret_val = null;
		char[] cs = null;

		if(args.length != 1 && args.length != 2)
			throw new Exception("Invalid arguments. Usage: trim-left <string> [<string with chars to trim>]");
		else if(args[0] == null)
			return null;

		// The characters of the second argument are copied one by one into cs. When that argument
		// is missing or null, cs stays null and null is what trimLeft receives.
		if(args.length == 2 && args[1] != null) {
			cs = new char[(args[1].toString()).length()];
			for(int i = 0; i < (args[1].toString()).length();i++)
				cs[i] = (args[1].toString()).charAt(i);
		}

		ret_val = StringUtils.trimLeft(args[0].toString(), cs);

		return ret_val;
	}
}
