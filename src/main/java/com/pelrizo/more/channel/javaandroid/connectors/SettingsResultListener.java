/*
 * Wakes the thread in requestGpsEnable that is waiting on this listener once the location settings
 * screen returns.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import com.pelrizo.java.util.Consumer;

class SettingsResultListener implements Consumer {

	final GpsConnector connector;

	SettingsResultListener(GpsConnector l) {
		connector = l;
	}

	@Override
	public void accept(Object v) {
		
		synchronized (this) {
			this.notify();
		}
	}
}
