package com.pelrizo.more.channel.database;

public class SizeRange
{
    public int minValue;

    public int maxValue;

    /**
     * Tied to the SmartTheme passed at construction; fixed afterwards.
     */
    final SmartTheme owner;

    public SizeRange(SmartTheme owner)
    {
        this.owner = owner;
    }
}
