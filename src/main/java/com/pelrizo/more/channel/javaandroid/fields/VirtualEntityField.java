package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.util.java.StringUtils;

public class VirtualEntityField extends RefField
{
	@Override
	public String getLabel() 
	{
		return this.resolveKey("0000000110");
	}
	@Override
	public boolean isVirtual()
	{
		return true;
	}
	@Override
	public void onBeforeCreate()
	{
		// Both refEntity and the name are read as two parts joined by '|'. The first part is used
		// here, the second becomes the virtual property. They are set before super.onBeforeCreate so
		// the base sees them.
		String[] s1=StringUtils.split(this.getProperty("refEntity"),'|');
		refEntity=s1[0];
		String[] s2=StringUtils.split(getRefAttribute(),'|');
		key=s2[0];
		properties.put("virtual", s1[1]);
		properties.put("virtualAttribute", s2[1]);
		super.onBeforeCreate();
	}
};
