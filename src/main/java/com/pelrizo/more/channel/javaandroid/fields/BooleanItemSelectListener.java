/*
 * Passes spinner selection events on to a Component01Field, so that the field's stored value
 * follows the control.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.widget.AdapterView;

class BooleanItemSelectListener implements AdapterView.OnItemSelectedListener {
	final Component01Field booleanField;

	BooleanItemSelectListener(final Component01Field booleanField) {
		this.booleanField = booleanField;
	}

	@Override
	public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
		// Any selection, including one made through setValue, rereads the control into the field's
		// value.
		booleanField.refreshValue();
	}

	/**
	 * Clearing the selection leaves the field's value as it was.
	 */
	@Override
	public void onNothingSelected(final AdapterView<?> arg0) {
	}
}
