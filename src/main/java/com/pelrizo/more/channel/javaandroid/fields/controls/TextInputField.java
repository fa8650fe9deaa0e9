/*
 * Text input for non-date range bounds; each change runs the base handling, then schedules a
 * delayed filter refresh.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;

class TextInputField extends LimitedEditText {

	final OptionGroupAdapter adapter;

	TextInputField(OptionGroupAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		this.adapter.scheduleRefresh();
	}
}
