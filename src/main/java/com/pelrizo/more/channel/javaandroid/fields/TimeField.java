/*
 * Date-time field limited to time input. It puts the control in time mode before the base
 * initialises and formats values as times, using HH:mm unless a format is set.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.ValueUtils;

public class TimeField extends DateTimeField 
{
	@Override
	public String getLabel() 
	{
		return this.resolveKey("0000000071");
	}
	/**
	 * Rebuilds the control's layout; the context must be the controls package's DateTimeField, or
	 * the cast throws.
	 */
	protected void refreshControl()
	{
		((com.pelrizo.more.channel.javaandroid.fields.controls.DateTimeField)context).buildLayout();
	}
	@Override
	public void initFromProperties(	Dictionary2 initData, 
						Dictionary2 properties, 
						FlowForm page, 
						Dictionary2 formValues)
	{
		// Set before super.initFromProperties so the base sees this input mode during its own init.
		this.inputMode=com.pelrizo.more.channel.javaandroid.fields.controls.DateTimeField.MODE_TIME;
		super.initFromProperties(initData, properties, page, formValues);
	}
	
	@Override
	public String toText(Object  value)
	{
		// Null and empty strings both show as empty text.
		if (value==null || (value instanceof String && ((String)value).length()==0)) return "";
		try
		{
			// An explicit format takes precedence; for example, with none set, a value at half
			// past two in the afternoon shows as "14:30".
			return ValueUtils.toDateTime(value).toString(this.format!=null?this.format:"HH:mm");							
		}
		catch(Exception ve)
		{
			// A value that cannot be read as a date-time is shown as its plain string instead of
			// failing.
			return ""+value;
		}
	}
}
