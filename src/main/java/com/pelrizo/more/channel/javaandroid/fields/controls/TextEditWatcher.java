/*
 * TextWatcher that ignores the before and during callbacks and calls onTextEdited on the given
 * FieldControl from afterTextChanged, which fires once per edit, including text set from code.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports each completed text change of a FieldControl's text field to its onTextEdited.
 */
class TextEditWatcher implements TextWatcher {

	final FieldControl control;

	TextEditWatcher(FieldControl control) {
		this.control = control;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		control.onTextEdited();
	}
}
