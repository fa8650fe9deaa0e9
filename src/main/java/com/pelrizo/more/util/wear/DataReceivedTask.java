/*
 * Runnable that carries one reassembled incoming message and passes it to its WearReceiver's
 * deliver when run, so delivery can happen on a separate thread.
 */
package com.pelrizo.more.util.wear;

final class DataReceivedTask implements Runnable {

	final WearReceiver listener;
	final String sourceName;
	final String payload;
	final long timestamp;

	DataReceivedTask(final WearReceiver listener, final String sourceName, final String payload, final long timestamp) {
		this.listener = listener;
		this.sourceName = sourceName;
		this.payload = payload;
		this.timestamp = timestamp;
	}

	@Override
	public void run() {
		this.listener.deliver(this.sourceName, this.payload, this.timestamp);
	}

}
