/*
 * Map field with markers whose label is resolved from a fixed key.
 */
package com.pelrizo.more.channel.javaandroid.fields;

public class MarkerMapField extends GoogleMapsField {
	
	@Override
	public String getLabel() {
		return resolveKey("0000001025");
	}
}
