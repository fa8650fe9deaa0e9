/*
 * A named thread whose run hands a new AdapterNotifier, built around this thread, to the adapter's
 * runLater.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

class WorkerThread extends Thread {
	final FieldListAdapter outer;

	WorkerThread(FieldListAdapter fieldlistadapter, String name) {
		super(name);
		outer = fieldlistadapter;
	}

	@Override
	public void run() {
		this.outer.runLater(new AdapterNotifier(this));
	}
}
