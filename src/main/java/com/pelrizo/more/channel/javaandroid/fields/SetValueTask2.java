/*
 * Runnable that passes its stored value to the owner's innerField.setValue when it runs.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class SetValueTask2 implements Runnable {
	final AnnotatedValueField owner;
	final Object value;

	SetValueTask2(AnnotatedValueField owner, Object value) {
		this.owner= owner;
		this.value= value;
	}

	@Override
	public void run() {
		this.owner.innerField.setValue(this.value);
	}
}
