/*
 * Clears the owning list field's filter values when run.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

class UpdateRunnable implements Runnable {
	final SearchableListField owner;

	UpdateRunnable(SearchableListField listfield) {
		owner = listfield;
	}

	@Override
	public void run() {
		this.owner.clearFilterValues();
	}
}
