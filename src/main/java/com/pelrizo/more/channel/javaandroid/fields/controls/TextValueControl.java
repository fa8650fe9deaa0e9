/*
 * Implements the text side of InputControl with one TextView made in the constructor. getText and
 * setText read and write it, setError shows the message on it, and setText then calls the
 * onContentChanged hook. The view is created here but not added to the layout.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.widget.TextView;

import com.pelrizo.more.channel.field.FormField;

/**
 * An input control that shows its value's text in a title view. Setting the text reports a
 * content change.
 */
public abstract class TextValueControl extends InputControl {

	protected final TextView titleView;

	public TextValueControl(Context context, FormField field) {
		super(context, field);
		titleView = new TextView(context);
	}

	@Override
	public String getText() {
		return titleView.getText().toString();
	}

	@Override
	public void setText(String text) {
		titleView.setText(text);
		onContentChanged();
	}

	@Override
	public void setError(String error) {
		titleView.setError(error);
	}

	/**
	 * Called after the shown content changes.
	 */
	protected void onContentChanged() {
	}
}
