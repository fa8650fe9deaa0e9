/*
 * Field contract with a separate text form and untyped value, each readable and writable.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

public interface ValueField {

	public abstract String getText();

	public abstract Object getValue();

	public abstract void setText(String paramString);

	public abstract void setValue(Object paramObject);
}
