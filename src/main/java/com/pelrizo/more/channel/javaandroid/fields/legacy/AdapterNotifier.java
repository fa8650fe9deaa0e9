/*
 * Runnable that, when run, tells the data set observers held by its worker's outer object that the
 * data changed.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

class AdapterNotifier implements Runnable {

	final WorkerThread worker;

	AdapterNotifier(WorkerThread workerThread) {
		worker = workerThread;
	}

	@Override
	public void run() {
		worker.outer.dataSetObservers.notifyChanged();
	}
}
