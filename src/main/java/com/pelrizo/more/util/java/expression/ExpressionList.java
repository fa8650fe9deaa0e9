/*
 * An ordered list of child nodes for one parenthesised expression, where the first child names the
 * operation and the remaining children are its arguments.
 */
package com.pelrizo.more.util.java.expression;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;

public class ExpressionList extends Node2
{
	/* Members */
    private Sequence items = new ArrayList();

    /* Public */
    public void replaceAt(int index, Node2 obj)
    {
    	// Removing and then inserting keeps both the index and the count unchanged, which
    	// evaluateNode relies on while it loops over a fixed count.
    	items.removeAt(index);
    	items.insert(index, obj);
    }

    public void add(Node2 node)
    {
        items.add(node);
    }

    /* Override */
    public Node2 copy()
    {
        // Children are copied recursively, so evaluating the copy, which replaces nested lists,
        // leaves the cached tree untouched.
        ExpressionList cpy = new ExpressionList();
        for (int it = 0; it < items.count(); it++)
            cpy.add(((Node2)items.get(it)).copy());
        return cpy;
    }

	public Object evaluate(FormulaEvaluator o)
	{
		// Lists are evaluated through FormulaEvaluator.evaluateNode, not through this method.
		return null;
	}
	
	public Object clone()
	{
		return this.copy();
	}

    public int getCount()
    {
        return items.count();
    }

    public Node2 get(int index)
    {
        return ((Node2) items.get(index));
    }
}
