/*
 * Date picker placed in an option row; a value change only asks the adapter for a delayed refresh,
 * ignoring the date.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;

class DateInputField extends DateTimeField {

	final OptionGroupAdapter adapter;

	DateInputField(OptionGroupAdapter adapter, Context context, int mode) {
		super(context, mode);
		this.adapter = adapter;
	}

	@Override
	public void notifyValueChanged(String date) {
		this.adapter.scheduleRefresh();
	}
}
