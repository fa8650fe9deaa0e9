package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Clear button of the selection popup: empties the field and closes the popup.
 */
class RefClearListener implements Runnable {
	final RefField owner;

	RefClearListener(RefField owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.changed = true;
		owner.setValue(null);
		owner.popup.dismiss();
	}
}
