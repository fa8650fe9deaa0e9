/*
 * The base type of parse-tree nodes. copy returns null unless a subclass overrides it, and clone
 * delegates to copy.
 */
package com.pelrizo.more.util.java.expression;

public abstract class Node2
{
    public Node2 copy()
    {
        return null;
    }
    
    public abstract Object evaluate(FormulaEvaluator e);
    
    public Object clone()
    {
    		return this.copy();
    }
}
