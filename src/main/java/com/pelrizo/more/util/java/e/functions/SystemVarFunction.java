/*
 * Implements the systemvar operation. It resolves a variable name against the evaluation context
 * and uses application Settings for names the context does not hold.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class SystemVarFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "systemvar" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		String name;
		if(args.length != 1)
			throw new Exception("Invalid arguments: systemvar");

		name = args[0].toString();

		// Both "now" and "today" format the DateTime stored under "now" in the context. "today"
		// uses a pattern with a literal 00:00:00, so it keeps the date and zeroes the time.
		if("now".equals(name))
			return ((DateTime) vals.get("now")).toString("yyyy-MM-dd HH:mm:ss");
		else if("today".equals(name))
			return ((DateTime) vals.get("now")).toString("yyyy-MM-dd 00:00:00");
		else if(name == null || !vals.contains(name))
			return Settings.getObject(name);
		else
			return vals.get(name);
	}
}
