/*
 * Editor view for editable TextField2s that passes user text changes to the field's debounced
 * refreshValue. It does so only once the field has been filled and while the editor is enabled.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;

import com.pelrizo.more.channel.javaandroid.fields.controls.LimitedEditText;
import com.pelrizo.more.util.java.StringUtils;

class TextFieldEditor extends LimitedEditText {
	final TextField2 owner;

	TextFieldEditor(TextField2 owner, Context context) {
		super(context);
		this.owner= owner;
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		// The EditText constructor sets its text before owner is assigned.
		if (owner == null)
			return;
		// A change between two empty states, such as a null value with blank text, does not count
		// as an edit.
		boolean changed= !(StringUtils.isNullOrEmpty(this.owner.getStringValue()) && StringUtils.isNullOrEmpty(s.toString()));
		if(owner.filled && this.isEnabled() && changed) {
			this.owner.refreshValue();
		}
	}
}
