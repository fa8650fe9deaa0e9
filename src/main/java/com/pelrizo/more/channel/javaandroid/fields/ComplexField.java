/*
 * Reference field variant whose label comes from resolving a fixed key.
 */
package com.pelrizo.more.channel.javaandroid.fields;

public class ComplexField extends RefField {

	@Override
	public String getLabel() {
		return resolveKey("0000000090");
	}
}
