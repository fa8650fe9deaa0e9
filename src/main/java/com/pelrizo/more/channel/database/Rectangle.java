package com.pelrizo.more.channel.database;

public class Rectangle
{
    public int left;

    public int top;

    public int right;

    public int bottom;

    /**
     * Tied to the SmartTheme passed at construction; fixed afterwards.
     */
    final SmartTheme owner;

    public Rectangle(SmartTheme owner)
    {
        this.owner = owner;
    }
}
