/*
 * Joins arguments into one string, writing null elements as empty text.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.expression.Operation;

public class ConcatFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[]{"concat"};
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		StringBuffer sb = new StringBuffer();
		
		// Only a Sequence in first place enables the separator; otherwise every argument is
		// appended directly, so (concat "a" null 3) gives "a3".
		if(args.length > 0 && args[0] instanceof Sequence) {
			Sequence oArgs = (Sequence)args[0];
			
			String separator = null;
			
			if(args.length > 1) {
				separator = (String)args[1];
			}
			
			for(int i = 0; i < oArgs.count(); i++) {
				sb.append(oArgs.get(i) != null ? oArgs.get(i) : "");
				
				// The separator goes between elements only, so [a, null, c] with "," gives "a,,c".
				if(separator != null && (i < oArgs.count() - 1)) {
					sb.append(separator);
				}
			}
		} else {
			for(int i = 0; i < args.length; i++) {
				sb.append(args[i] != null ? args[i] : "");
			}
		}
		
		return sb.toString();
	}
}
