package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Confirm button of the multi-selection popup: the checked values become the field's value.
 */
class RefConfirmListener implements Runnable {
	final RefField owner;

	RefConfirmListener(RefField owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.changed = true;
		owner.setValue(owner.listView.getTag());
	}
}
