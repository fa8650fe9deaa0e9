/*
 * Wakes the thread that startCapture left waiting on this listener. The argument to accept is
 * ignored.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import com.pelrizo.java.util.Consumer;

class VideoCaptureListener implements Consumer {
	final VideoCameraConnector owner;
	
	VideoCaptureListener(VideoCameraConnector owner) {
		this.owner = owner;
	}

	@Override
	public void accept(Object dummy) {
		synchronized(this) {
			this.notify();
		}
	}
	
}
