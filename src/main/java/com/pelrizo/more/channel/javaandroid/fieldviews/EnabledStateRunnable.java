/*
 * Reapplies the owner's current enabled flag to its body view; FieldControl.invalidate queues it.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

class EnabledStateRunnable implements Runnable {
	
	final FieldControl owner;

	EnabledStateRunnable(FieldControl owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.setEnabledState(owner.getEnabled());			
	}

}
