package com.pelrizo.more.channel.database;

public class SizeRange
{
    public int minValue;

    public int maxValue;

    /**
     * Tied to the LayoutDefinition passed at construction; fixed afterwards.
     */
    final LayoutDefinition owner;

    public SizeRange(LayoutDefinition owner)
    {
        this.owner = owner;
    }
}
