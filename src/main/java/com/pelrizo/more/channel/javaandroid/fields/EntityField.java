/*
 * Entity field that only supplies its own label from a resource key and inherits everything else
 * from VirtualEntityField.
 */
package com.pelrizo.more.channel.javaandroid.fields;

public class EntityField extends VirtualEntityField
{
	@Override
	public String getLabel() 
	{
		return this.resolveKey("0000000093");
	}
};
