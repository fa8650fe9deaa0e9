package com.pelrizo.more.channel.database;

public class Rectangle
{
    public int left;

    public int top;

    public int right;

    public int bottom;

    /**
     * Tied to the LayoutDefinition passed at construction; fixed afterwards.
     */
    final LayoutDefinition owner;

    public Rectangle(LayoutDefinition owner)
    {
        this.owner = owner;
    }
}
