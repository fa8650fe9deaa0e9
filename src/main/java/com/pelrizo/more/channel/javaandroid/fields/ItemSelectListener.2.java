package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemSelectedListener {
	final BooleanField booleanField;

	ItemSelectListener(final BooleanField booleanField) {
		this.booleanField = booleanField;
	}

	@Override
	public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
		// Any selection, including one made through setValue, rereads the control into the field's
		// value.
		booleanField.refreshValue();
	}

	@Override
	public void onNothingSelected(final AdapterView<?> arg0) {
	}
}
