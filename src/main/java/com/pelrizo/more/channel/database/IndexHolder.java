package com.pelrizo.more.channel.database;

public class IndexHolder
{
    public int index;

    /**
     * Tied to the LayoutDefinition passed at construction; fixed afterwards.
     */
    final LayoutDefinition owner;

    public IndexHolder(LayoutDefinition owner)
    {
        this.owner = owner;
    }
}
