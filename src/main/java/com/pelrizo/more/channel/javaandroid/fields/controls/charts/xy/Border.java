/*
 * Bit flags for the sides of a bar, where All is the sum of the four side bits (2+4+8+16=30) and
 * None has a separate bit.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import java.util.EnumSet;

public enum Border
{
    None(1),
    Left(2),
    Top(4),
    Right(8),
    Bottom(16),
    All(30);

    public final int value;

    private Border(int value)
    {
        this.value = value;
    }

    // returns null when no border matches the mask
    public static EnumSet getByMask(int mask)
    {
        // Collects every constant that shares any bit with the mask, so mask 2 yields {Left, All}
        // because All contains Left's bit, and mask 0 yields null.
        Border[] borders = values();
        EnumSet enumSet = null;
        for (Border item : borders)
        {
            if ((item.value & mask) > 0)
            {
                if (enumSet == null)
                    enumSet = EnumSet.of(item);
                else
                    enumSet.add(item);
            }
        }

        return enumSet;
    }

    /**
     * Only an exact match is found, so a combined value such as 6 throws.
     */
    public static Border getByValue(int value)
    {
        for (Border item : values())
        {
            if (item.value == value)
                return item;
        }

        throw new IllegalArgumentException("There is no 'Border' enum with this value");
    }
}
