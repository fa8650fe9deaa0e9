/*
 * Adds two entry points to FieldControl: onInit runs its buildLayout, and getTextField returns its
 * textField field as it is at the time of the call.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.widget.EditText;

import com.pelrizo.more.channel.field.FormField;

/**
 * A FieldControl laid out by onInit, whose text field its owner may style through getTextField.
 */
public class TextControl extends FieldControl {

	public TextControl(Context context, FormField field) {
		super(context, field);
	}

	public void onInit() {
		buildLayout();
	}

	public EditText getTextField() {
		return textField;
	}
}
