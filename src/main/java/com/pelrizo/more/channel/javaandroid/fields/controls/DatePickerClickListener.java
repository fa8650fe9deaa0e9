/*
 * Opens the owning DateTimeField's date picker when the view it is attached to is clicked.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class DatePickerClickListener implements View.OnClickListener
{
	final DateTimeField field;
	
	DatePickerClickListener(DateTimeField f)
	{
		this.field = f;
	}
	
	@Override
	public void onClick(View v)
	{
		field.showDatePicker();
	}
}
