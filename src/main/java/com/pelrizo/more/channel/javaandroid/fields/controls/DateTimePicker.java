/*
 * Gives the fields package a second name for this package's DateTimeField, adding no behavior of
 * its own.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;

import com.pelrizo.more.channel.field.FormField;

/**
 * The name under which the fields package (fields.DateTimeField and its PickerControl) uses the
 * date/time control; that field's own name hides this package's DateTimeField there.
 */
public class DateTimePicker extends DateTimeField
{
	public DateTimePicker(Context context, FormField field)
	{
		super(context, field);
	}
}
