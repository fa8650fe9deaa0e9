/*
 * Implements the append operation. It collects the elements of two or more Sequence arguments, in
 * argument order, into one new ArrayList.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class AppendFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "append" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		ArrayList list;

		if(args.length < 2)
			throw new Exception("Invalid arguments. Usage: (append <list 1> <list 2> [ <list n> ])");

		list = new ArrayList();

		try
		{
			Sequence seq;
			for(int i = 0; i < args.length; i++)
			{
				// A null argument is skipped. A non-Sequence argument makes this cast throw, and
				// the catch below handles that case.
				seq = (Sequence) args[i];
				if(seq != null)
					for(int j = 0; j < seq.count(); j++)
						list.add(seq.get(j));
			}
		} catch(Exception ex) {
			// On any failure the function returns null instead of the partly filled list.
			list = null;
		}

		return list;
	}
}
