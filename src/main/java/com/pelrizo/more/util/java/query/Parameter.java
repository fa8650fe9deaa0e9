/*
 * Holds an owning dialect, an int type, its text and a sequence of items; the three-argument
 * constructor supplies a new empty ArrayList, a given sequence is kept by reference, and toString
 * yields the text alone.
 */
package com.pelrizo.more.util.java.query;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;

public class Parameter {

    final AbstractSqlDialect owner;
    public final int type;
    public final String text;
    public final Sequence items;

    public Parameter(AbstractSqlDialect owner, int type, String text)  {

        this(owner, type, text,  new ArrayList());
    }

    public Parameter(AbstractSqlDialect owner, int type, String text, Sequence items)  {

        this.owner = owner;
        this.type  = type;
        this.text  = text;
        this.items = items;
    }

    @Override
    public String toString()  {

        return this.text;
    }
}
