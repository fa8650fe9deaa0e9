/*
 * Tests membership. Against a Sequence parent it checks for equal elements; against any other
 * parent it checks whether the subject's text occurs in the parent's text.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.expression.Operation;

import java.util.Objects;

import lombok.SneakyThrows;

public class InOperation implements Operation
{

	@Override
	public String[] getAliases()
	{
		return new String[]
        {
            "in"
        };
	}


	@Override
	@SneakyThrows
	public Object execute(Dictionary2 context, Object[] arguments)
	{

		if (arguments.length != 2)
			throw new Exception("Invalid arguments: In");

		Object subj = arguments[0];
		Object parent = arguments[1];
		
		if (parent == null)
            return false;

        if (parent instanceof Sequence)
        {
            // make sure it is a list
            Object subjs = subj;
            // A subject that is not a Sequence is wrapped in a one-element list so that both cases
            // share the nested loop. A Sequence subject matches when any of its elements equals
            // any element of the parent, and Objects.equals lets a null match a null.
            if (!(subj instanceof Sequence))
            {
                subjs = new ArrayList();
                ((Sequence)subjs).add(subj);
            }

            for (int i = 0; i < (((Sequence)subjs).count()); i++)
            {
                for (int j = 0; j < (((Sequence)parent).count()); j++)
                    if (Objects.equals(((Sequence)subjs).get(i), ((Sequence)parent).get(j)))
                        return true;
            }
            return false;
        }
        else
            return new Boolean(parent.toString().indexOf("" + subj) != -1);
	}

}
