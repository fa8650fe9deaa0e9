package com.pelrizo.more.channel.javaandroid.fields;

public class VirtualLinkField extends WebPageField
{
	@Override
	public String getLabel() 
	{
		return this.resolveKey("0000001018");
	}
	@Override
	public void onCreate2()
	{
		super.onCreate2();
		// Runs after super.onCreate2 and copies refEntity and refAttribute into the virtual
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
