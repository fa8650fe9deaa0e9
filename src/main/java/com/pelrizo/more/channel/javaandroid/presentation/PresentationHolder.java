/*
 * Lazily creates a PresentationHolder on the first call and stores it in the inherited instance
 * field. Every later call returns that same object.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.more.channel.database.LocalizedPresentation;
import com.pelrizo.more.util.java.presentation.ValueFormatter;

public class PresentationHolder extends LocalizedPresentation
{
    public static ValueFormatter getInstance()
    {
        if (instance == null)
            instance = new PresentationHolder();

        return instance;
    }
}
