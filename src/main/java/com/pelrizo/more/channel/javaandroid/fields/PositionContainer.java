/*
 * A vertical field group whose label resolves the "containpos" key.
 */
package com.pelrizo.more.channel.javaandroid.fields;

public class PositionContainer extends VerticalFieldGroup {
	@Override public String getLabel()
	{
		return resolveKey("containpos");
	}
}
