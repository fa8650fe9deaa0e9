/*
 * Implements the strformat operation. It replaces numbered placeholders such as {0} and {1} in a
 * template string with the text of the following arguments.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class StringFormatFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "strformat" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		String str;
		int i=0;

		if(args.length < 1 || StringUtils.isEmpty(args[0] + ""))
			throw new Exception("Invalid arguments. Usage: (strformat <string> [<values>])");

		str = args[0] + "";
		// Placeholders are replaced in order starting at {0}, and the loop stops at the first
		// missing index. With "{0}-{1}", a and b the result is "a-b". A template that holds "{1}"
		// but no "{0}" is returned unchanged.
		while(str.contains("{" + i + "}")) {
			str = str.replace("{" + i + "}", args[i + 1] + "");
			i++;
		}

		return str;
	}
}
