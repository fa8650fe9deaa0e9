/*
 * Implements the sessionvar operation. It looks up a named value on the UserSession stored under
 * the "session" key of the evaluation context.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.expression.Operation;
import com.pelrizo.more.util.java.kernel.UserSession;
import lombok.SneakyThrows;

public class SessionVarFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "sessionvar" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		// The usage error is thrown even when an argument is given, if the context has no
		// "session" entry of type UserSession.
		if(args.length < 1 || vals.get("session") == null || !(vals.get("session") instanceof UserSession))
			throw new Exception("Invalid arguments. Usage: (sessionvar <value>)");

		// The key is built by string concatenation, so a null argument becomes the key "null".
		return ((UserSession) vals.get("session")).getSessionValue("" + args[0]);
	}
}
