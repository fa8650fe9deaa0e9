/*
 * Pulls one named column out of a row or a table: args[0] is the column name, and args[1] is a
 * Dictionary2 row, a Sequence of Dictionary2 rows, or null. Arguments past the second are ignored.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.expression.Operation;

public class ColumnFunction implements Operation {
	@Override
	public String[] getAliases() {
		return new String[] { "column" };
	}

	@Override
	public Object execute(Dictionary2 context, Object[] args) {
		if (args.length >= 2) {
			String columnName = (String) args[0];

			Object result = null;

			if (args[1] == null) {
				result = null;
			} else if (args[1] instanceof Dictionary2) {
				Dictionary2 row = (Dictionary2) args[1];

				result = row.get(columnName);
			} else {
				Sequence table = (Sequence) args[1];

				Sequence column = new ArrayList();
				
				// Builds a new list in row order with one entry per row, so rows {name:a} and
				// {name:b} give [a, b].
				for (int i = 0; i < table.count(); i++) {
					column.add(((Dictionary2)table.get(i)).get(columnName));
				}

				result = column;
			}

			return result;
		} else {
			// throwUnchecked never returns; the leading throw only ends the branch for the
			// compiler.
			throw throwUnchecked(new Exception("Invalid arguments. Usage: (column <column name> <table|dictionary>)"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
