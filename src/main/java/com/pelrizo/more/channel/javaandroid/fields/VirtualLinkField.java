package com.pelrizo.more.channel.javaandroid.fields;

public class VirtualLinkField extends WebPageField
{
	@Override
	public String getLabel() 
	{
		return this.resolveKey("0000001018");
	}
	@Override
	public void onBeforeCreate()
	{
		super.onBeforeCreate();
		// Runs after super.onBeforeCreate and copies refEntity and refAttribute into the virtual
		// properties.
		this.properties.put("virtual",this.getProperty("refEntity"));
		this.properties.put("virtualAttribute",this.getProperty("refAttribute"));
	}
	@Override
	public boolean isVirtual()
	{
		return true;
	}
};
