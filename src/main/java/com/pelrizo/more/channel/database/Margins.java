package com.pelrizo.more.channel.database;

public class Margins
{
    public int marginTop;
    
    public int marginBottom;
    
    public int marginLeft;
    
    public int marginRight;

    /**
     * Tied to the LayoutDefinition passed at construction; fixed afterwards.
     */
    final LayoutDefinition owner;

    public Margins(LayoutDefinition owner)
    {
        this.owner = owner;
    }
}
