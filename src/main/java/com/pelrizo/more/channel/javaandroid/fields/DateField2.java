package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.TimeSpan;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class DateField2 extends TextField2
{
	@Override
	public String getLabel() 
	{
		return this.resolveKey("0000001021");
	}
	private String dateFormat;
	
	@Override
	public String toText(Object value) 
	{
		if (value != null) 
		{
			TimeSpan d= toDateValue(value, false);
			if (!StringUtils.isNullOrEmpty(dateFormat)) 
			{
				return d.toString(dateFormat);
			}
			else 
			{
				return d.toString();
			}
		}
		return null;
	}
 
	/**
	 * Strings are read as a whole millisecond count and DateTime by its total milliseconds. Other
	 * values go through a double truncated toward zero, e.g. 1.9 gives 1. Null returns null only
	 * when autoChange is true.
	 */
	public TimeSpan toDateValue(Object value, boolean autoChange) 
	{
		if (autoChange && value == null)
			return null;
		else if (value instanceof String)
			return new TimeSpan(ValueUtils.toLong(value));
		else if (value instanceof TimeSpan)			
			return (TimeSpan)value;
		else if (value instanceof DateTime )
			return new TimeSpan(((DateTime)value).totalMilliseconds());
		else			
			return new TimeSpan(Double.valueOf(ValueUtils.toDouble(value)).longValue());
	}

	@Override
	public void create()
	{
		// Put before super.create so the base builds the control with these flags.
		properties.put("autocapitalization", false);
		properties.put("autocorrection", false);
		super.create();
		this.dateFormat = (String) this.properties.get("format");	
	}
	
	@Override
	public void onRefresh(Dictionary2 formValues) 
	{
		// While the user types (refreshValue) the editor's text becomes the value; otherwise the
		// stored value is re-applied so the control shows it again in the current format. A null
		// value leaves the control as is.
		if (this.updating)
			super.onRefresh(formValues);
		else if (this.getValue() != null) 
		{
			this.setValue(this.getValue());
		}
	}
	
	@Override
	public void setValue(Object value) 
	{
		
		// Stores the value as a TimeSpan; null stays null.
		super.setValue(toDateValue(value, true));
	}
}
