package com.pelrizo.more.channel.database;

public class Margins
{
    public int marginTop;
    
    public int marginBottom;
    
    public int marginLeft;
    
    public int marginRight;

    /**
     * Tied to the SmartTheme passed at construction; fixed afterwards.
     */
    final SmartTheme owner;

    public Margins(SmartTheme owner)
    {
        this.owner = owner;
    }
}
