package com.pelrizo.more.channel.javaandroid.fields.controls;

/**
 * Implementations turn a value into the text shown for it.
 */
public interface ValueFormatter {

    /**
     * Formats the given value as text.
     */
    String format(Object value);
}
