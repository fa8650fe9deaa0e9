/*
 * Flow action that reads or writes Settings entries listed as numbered arguments, and returns the
 * read values as a map.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;

public class PropertiesOperation extends FlowForm
{
	@Override
	public String getLabel() {
		return setFlowName("propertiesoperation");
	}

	@Override
	public boolean saveAndReturn()
	{
		String operation = getValue("operation", "get");
		String reference;
		String alias;
		Object value;
		Object property;
		Dictionary2 values = new Hashtable();

		// Indices run from 0 until the first missing "arg.N": arg.0 and arg.1 with no arg.2 give
		// two passes. For "get", the key is alias.N or the reference, and val.N is used when
		// Settings has no value. Any other operation writes val.N and returns an empty map.
		for(int i = 0; (reference = getValue(String.format("arg.%d", i))) != null; i++)
		{
			value = getRawValue(String.format("val.%d", i));

			if("get".equals(operation))
			{
				alias = getValue("alias." + i);

				if(StringUtils.isEmpty(alias))
					alias = reference;

				property = getProperty(reference);

				if(property == null)
					property = value;

				values.put(alias, property);
			}
			else
				setProperty(reference, value);
		}
		returnValue = values;

		return super.saveAndReturn();
	}

	public Object getProperty(String code) {
		return Settings.getObject(code);
	}

	public void setProperty(String code, Object value) {
		Settings.setValue(code, value);
	}
}
