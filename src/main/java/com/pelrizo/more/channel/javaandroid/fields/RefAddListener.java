package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Add button of the selection popup: runs the field's create action.
 */
class RefAddListener implements Runnable {
	final RefField owner;

	RefAddListener(RefField owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fireCreateAction();
	}
}
