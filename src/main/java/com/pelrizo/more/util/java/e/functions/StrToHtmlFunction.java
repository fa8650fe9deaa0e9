package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class StrToHtmlFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "str2html" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		String ret_val = "";

		if(args.length == 0)
			throw new Exception("Invalid arguments. Usage: str2html <string>...");

		// Every argument is appended, and null ones are skipped. Each newline becomes <br/> and
		// every space becomes &nbsp;, so "a b" gives "a&nbsp;b".
		for(int i = 0; i < args.length; i++)
		{
			if(args[i] != null)
				ret_val += (args[i] + "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						.replace("\"", "&quot;").replace("'", "&#39;")
						.replaceAll("\n", "<br/>").replaceAll(" ", "&nbsp;");
		}

		return ret_val;
	}
}
