package com.pelrizo.more.util.java.expression;

import com.pelrizo.java.util.Dictionary2;

/**
 * FormulaEvaluator registers implementations under every alias they return.
 */
public interface Operation
{
    /**
     * Aliases under which the operation is registered
     */
    String[] getAliases();

    /**
     * Execute Operation
     */
    Object execute(Dictionary2 context, Object[] arguments);
}
