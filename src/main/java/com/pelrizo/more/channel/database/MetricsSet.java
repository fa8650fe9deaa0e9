package com.pelrizo.more.channel.database;

public class MetricsSet
{
    public int width;
    
    public int height;
    
    public int marginTop;
    
    public int marginBottom;
    
    public int marginLeft;
    
    public int marginRight;
    
    public int padding;

    public int spacing;

    /**
     * Tied to the LayoutDefinition passed at construction; the field cannot change afterwards.
     */
    final LayoutDefinition owner;

    public MetricsSet(LayoutDefinition owner)
    {
        this.owner = owner;
    }
}
