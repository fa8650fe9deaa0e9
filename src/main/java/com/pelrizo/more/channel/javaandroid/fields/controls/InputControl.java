/*
 * Base for field input views. It keeps the FormField it was built for and an untyped value that
 * setValue stores and getValue returns unchanged, and it leaves to subclasses how the value is
 * shown and how setError displays a message.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.field.FormField;

/**
 * A field's input view that holds the field's value and shows it as text. The owning field reads
 * the value back with getValue when it refreshes.
 */
public abstract class InputControl extends LinearLayout implements ValueField {

	protected final FormField field;
	protected Object value;

	public InputControl(Context context, FormField field) {
		super(context);
		this.field = field;
	}

	public FormField getCurrentField() {
		return field;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	public abstract void setError(String error);
}
