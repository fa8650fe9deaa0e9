/*
 * A Runnable that shows the host's pin pad for the request and payload. Its ResultAppender appends
 * the outcome to output and notifies lock, so a waiting thread can read it.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

class AsyncCallTask implements Runnable {
	
	final MainAndroid host;
	final String request;
	final byte[] payload;
	final Object lock;
	final StringBuilder output;
	
	AsyncCallTask(MainAndroid host, String request, byte[] payload, Object lock, StringBuilder output) {
		this.host = host;
		this.request = request;
		this.payload = payload;
		this.lock = lock;
		this.output = output;
	}
	
	@Override
	public void run() {
		host.showPinPad(request, payload, false, new ResultAppender(this));			
	}

}
