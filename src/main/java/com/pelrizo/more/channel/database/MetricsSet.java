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
     * Tied to the SmartTheme passed at construction; the field cannot change afterwards.
     */
    final SmartTheme owner;

    public MetricsSet(SmartTheme owner)
    {
        this.owner = owner;
    }
}
