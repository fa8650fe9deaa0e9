package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.Context;

import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;

/**
 * A label based on {@link AutoFitTextView}, initialised with the given text.
 */
public class TextLabel extends AutoFitTextView {
    /**
     * A label that sets the given text once, right after the superclass is constructed.
     */
    public TextLabel(final Context context, final String text) {
        super(context);

        setText(text);
    }
}
