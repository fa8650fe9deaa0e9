package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class AverageFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "avg", "average" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		double total;
		Sequence values;
		
		// Zero arguments throw, and so does a single argument that is not a Sequence. Two or more
		// arguments of any kind are accepted.
		if((args.length < 2 && (args.length == 1 && !(args[0] instanceof Sequence))) || args.length == 0)
			throw new Exception("Invalid arguments. Usage: (avg <value 1> <value 2> [ <value n> ]) or avg <array of values>");

		values = new ArrayList(args);
		// When the first argument is a Sequence, only that Sequence is averaged and any later
		// arguments are ignored.
		if(args[0] instanceof Sequence)
			values = (Sequence) args[0];

		// An empty Sequence returns null, which avoids dividing by zero.
		if(values.count() == 0)
			return null;
		else {
			total = 0;
			for(int i = 0; i < values.count(); i++)
				total = total + ValueUtils.toDouble(values.get(i));
			// For example, the values 2, 3 and 7 sum to 12, and dividing by 3 gives 4.0.
			total = total / values.count();
		}

		return new Double(total);
	}
}
