/*
 * Posted by scheduleRefresh with a 500 ms delay; running it makes the list apply its filters.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class DelayedRefreshTask implements Runnable {
	final OptionGroupAdapter adapter;

	DelayedRefreshTask(OptionGroupAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		this.adapter.listView.applyFilters();
	}
}
