/*
 * Implements the set-difference operation. It returns the elements of the first Sequence after
 * removing the elements of the second one.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.expression.Operation;
import lombok.SneakyThrows;

public class SetDifferenceFunction implements Operation {

	@Override
	public String[] getAliases() { return new String[] { "set-difference" }; }

	@Override
	@SneakyThrows
	public Object execute(Dictionary2 vals, Object[] args) {
		Sequence seq1, seq2;

		if(args.length != 2)
			throw new Exception("Invalid arguments. Usage: (set-difference <list 1> <list 2>)");

		seq1 = (Sequence) args[0];
		seq2 = (Sequence) args[1];

		// A null first list returns null. A null second list returns the first Sequence object
		// itself, unchanged.
		if(seq1 == null)
			seq1 = null;
		else if(seq2 != null) {
			// Removals act on a new ArrayList built from seq1 rather than on seq1 itself.
			seq1 = new ArrayList(seq1);
			// Each element of seq2 is passed once to remove on the new list.
			for(int i = 0; i < seq2.count(); i++)
				seq1.remove(seq2.get(i));
		}

		return seq1;
	}
}
