/*
 * Implements the substring operation. It takes a string, a start index and an optional length, and
 * returns the matching part of the string, or null when the start lies past the string.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class SubstringFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "substring" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		String str, ret_val = null;
		int start,ss;

		if(args.length != 2 && args.length != 3)
			throw new Exception("Invalid arguments. Usage: substring <string> <startindex> [<length>]");

		// A null string returns null before any index is converted.
		if(args[0] == null)
			return null;

		str = args[0].toString();
		start = ValueUtils.toInt(args[1]);

		// A start greater than the length returns null in both the two-argument and the
		// three-argument form.
		if(start > str.length())
			return null;

		if(args.length == 2) {
			// In the two-argument form, a start equal to the length also returns null instead of
			// an empty string.
			if(start >= str.length())
				return null;
			ret_val = str.substring(start);
		} else {
			// the end index is clamped to the string's length
			ss = Math.min(ValueUtils.toInt(args[2]) + start, str.length());

			if(ss <= str.length())
				ret_val = str.substring(start, ss);
		}

		return ret_val;
	}
}
