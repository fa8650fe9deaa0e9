package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class LimitedEditText extends EditText {
	private Object value;

	public LimitedEditText(Context context) {
		super(context);
		// Starts with one filter, so slot 0 always exists for setMaxLength to replace.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				Integer.MAX_VALUE) });
	}
	
	public boolean isPlainText() {
		return (getInputType() & 0x2000f) == 131073;
	}
	
	@Override
	protected boolean getDefaultEditable() {
		// A disabled field reports itself as not editable.
		return isEnabled() && super.getDefaultEditable();
	}

	public Object getValue() {
		return value;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		if (ic != null) {
			// Wrapped so single-character deletes arrive as key events.
			ic = new LimitedInputConnection(this, ic, true);
		}
		return ic;
	}
	
	// When there is an error text, the EditText is made focusable, its
	// content description is set to the error message and focus is requested.
	@Override
	public void setError(CharSequence error) {
		if (error != null && error.length() > 0) {
			// Setting focusable and focusableInTouchMode to true
			setFocusable(true);
			setFocusableInTouchMode(true);
			// Set the error message as the content description on the accessibility
			setContentDescription(error);
			// Request focus
			requestFocus();
		}
		// Always passed on, so null or empty still clears the error.
		super.setError(error);
	}

	public void setMaxLength(int maxLength) {
		// Zero or negative keeps the current limit.
		if (maxLength > 0) {
			getFilters()[0] = new InputFilter.LengthFilter(maxLength);
		}
	}

	@Override
	public void setTextSize(int unit, float size) {
		// Always apply dip units
		super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	public void setValue(Object obj) {
		value = obj;
	}

}
