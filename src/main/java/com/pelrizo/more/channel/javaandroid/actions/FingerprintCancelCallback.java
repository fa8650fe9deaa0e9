package com.pelrizo.more.channel.javaandroid.actions;

/**
 * Passed twice to authenticate; marks the owner as not authenticated and ends its polling loop.
 */
class FingerprintCancelCallback implements Runnable {
	final FingerprintAuth owner;

	FingerprintCancelCallback(FingerprintAuth o) {
		this.owner = o;
	}

	public void run() {
		this.owner.authenticated = false;
		this.owner.done = true;
	}
}
