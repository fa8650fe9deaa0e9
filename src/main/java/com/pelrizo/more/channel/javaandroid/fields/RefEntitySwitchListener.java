package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Switch button of the selection popup: toggles between the referenced and the upgrade entity.
 */
class RefEntitySwitchListener implements Runnable {
	final RefField owner;

	RefEntitySwitchListener(RefField owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.switchEntity();
	}
}
