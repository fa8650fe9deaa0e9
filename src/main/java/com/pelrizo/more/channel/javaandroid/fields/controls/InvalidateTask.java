/*
 * Invalidates the list adapter's whole data set; onItemClick runs it on the main thread.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class InvalidateTask implements Runnable {
	final OptionGroupAdapter adapter;

	InvalidateTask(OptionGroupAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		((GridAdapterBase) this.adapter.listView.mAdapter).notifyDataSetInvalidated();
	}
}
