/*
 * Holds one control's label, attribute name, value and two untyped extra slots, each with a plain
 * getter and setter and no checks.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

public class ControlData {

	protected String label;
	protected String attribute;
	protected Object value;
	/**
	 * extraA and extraB accept any object, so callers must cast them back to whatever type they
	 * stored.
	 */
	protected Object extraA;
	protected Object extraB;

	public void setExtraA(Object extra) {
		this.extraA = extra;
	}

	public void setExtraB(Object extra) {
		this.extraB = extra;
	}

	public String getLabel() {
		return this.label;
	}

	public Object getExtraA() {
		return this.extraA;
	}

	public Object getExtraB() {
		return this.extraB;
	}

	public String getAttribute() {
		return this.attribute;
	}

	public Object getValue() {
		return this.value;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
