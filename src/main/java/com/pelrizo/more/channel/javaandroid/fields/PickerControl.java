/*
 * DateTimePicker that reports each value change to its DateTimeField by making it refresh its
 * value; the new value string itself is not passed on.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.controls.DateTimePicker;

class PickerControl extends DateTimePicker
{
    final DateTimeField owner;

    PickerControl(DateTimeField owner, Context context, FormField field)
    {
        super(context, field);
        this.owner = owner;
    }

    @Override
    public void notifyValueChanged(String value)
    {
        owner.refreshValue();
    }
}
