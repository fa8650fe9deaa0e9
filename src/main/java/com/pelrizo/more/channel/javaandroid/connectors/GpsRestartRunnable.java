/*
 * Resets the connector's uptime clock and requests updates again with the registry context;
 * restart uses it to resume listening after stopUpdates.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.Context;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.more.channel.connector.ConnectorRegistry;

class GpsRestartRunnable implements Runnable {

	final GpsConnector connector;

	GpsRestartRunnable(GpsConnector l) {
		connector = l;
	}

	@Override
	public void run() {
		connector.startTime = DateTime.now().totalMilliseconds();
		connector.startListening((Context) ConnectorRegistry.getContext());
	}
};
