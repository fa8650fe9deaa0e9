/*
 * A leaf node holding a fixed value, such as a token or string literal from the parser or the
 * result of a reduced sub-expression, which it returns unchanged when evaluated.
 */
package com.pelrizo.more.util.java.expression;

public class Constant extends Node2 
{
	/* Members */
    protected Object value;

    /* Constructor */
    public Constant(Object value)
    {
        this.value = value;
    }

    /* Override */
    public Node2 copy()
    {
        // The copy shares the same value object; only the node itself is new.
        return new Constant(value);
    }

    public Object evaluate(FormulaEvaluator o)
    {
        return this.value;
    }
    
    public Object clone()
    {
    		return this.copy();
    }
}
