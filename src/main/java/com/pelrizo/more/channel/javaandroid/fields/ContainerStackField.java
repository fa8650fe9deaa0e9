package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Stack of arbitrary widgets (no data constraints)
 */
public class ContainerStackField extends VerticalFieldGroup
{

    /**
     * Always valid, since the stack holds no data of its own to check.
     */
    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public String getLabel()
    {
        return resolveKey("containerstack");
    }

}
