/*
 * Receives the authentication result, stores it through setValueInternal, which bypasses the
 * prompting setter, and then fires the field's action.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Consumer;

class FingerprintCallback implements Consumer {
	
	final FingerprintField fingerprintField;
	
	FingerprintCallback(FingerprintField fingerPrintField) {
		this.fingerprintField = fingerPrintField;
	}
	
	@Override
	public void accept(Object t) {
		fingerprintField.setValueInternal(t);
		fingerprintField.fireAction();
	}
}
