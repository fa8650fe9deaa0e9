/*
 * On a tap, sends the field's pending value back through setValue, which can open a new
 * fingerprint prompt for it.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class FingerprintClickListener implements View.OnClickListener {
	
	final FingerprintField fingerprintField;
	
	FingerprintClickListener(FingerprintField fingerPrintField) {
		this.fingerprintField = fingerPrintField;
	}

	@Override
	public void onClick(View v) {
		fingerprintField.setValue(fingerprintField.pendingValue);
	}
}
