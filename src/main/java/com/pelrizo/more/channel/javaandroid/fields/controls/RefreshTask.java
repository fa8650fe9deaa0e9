/*
 * Posted by onItemClick 500 ms after a toggle; running it applies the list's filters.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class RefreshTask implements Runnable {
	final OptionGroupAdapter adapter;

	RefreshTask(OptionGroupAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		this.adapter.listView.applyFilters();
	}
}
