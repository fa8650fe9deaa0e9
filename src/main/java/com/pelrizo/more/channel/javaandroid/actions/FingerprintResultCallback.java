package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.java.util.Consumer;

/**
 * Stores the dialog's item as the owner's return value, treats any non-null item as success, and
 * ends the polling loop.
 */
class FingerprintResultCallback implements Consumer {
	final FingerprintAuth owner;

	FingerprintResultCallback(FingerprintAuth o) {
		this.owner = o;
	}

	public void accept(Object item) {
		this.owner.returnValue = item;
		this.owner.authenticated = item != null;
		this.owner.done = true;
	}
}
