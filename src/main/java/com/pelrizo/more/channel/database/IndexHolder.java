package com.pelrizo.more.channel.database;

public class IndexHolder
{
    public int index;

    /**
     * Tied to the SmartTheme passed at construction; fixed afterwards.
     */
    final SmartTheme owner;

    public IndexHolder(SmartTheme owner)
    {
        this.owner = owner;
    }
}
