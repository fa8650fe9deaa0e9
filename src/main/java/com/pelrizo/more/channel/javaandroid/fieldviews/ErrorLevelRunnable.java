/*
 * Reapplies the required-value level for the owner's current value; updateRequiredState posts it
 * when called off the main thread.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

class ErrorLevelRunnable implements Runnable {
	
	final FieldControl owner;

	ErrorLevelRunnable(FieldControl owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.updateLevel(owner.value);			
	}

}
