/*
 * A Consumer that ignores its argument. It is given as the RECEIVE_SMS permission callback when no
 * follow-up is needed.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import com.pelrizo.java.util.Consumer;

class NoOpListener implements Consumer {
	 
	final SmsCaptureConnector owner;
	
    NoOpListener(SmsCaptureConnector owner) {
		this.owner = owner;
	}

	@Override
    public void accept(Object dummy) {}
}
