/*
 * Runs a full updateLocation with the registry context; start moves it off the main thread because
 * updateLocation waits on the listener.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.Context;

import com.pelrizo.more.channel.connector.ConnectorRegistry;

class GpsUpdateRunnable implements Runnable {

	final GpsConnector connector;

	GpsUpdateRunnable(GpsConnector l) {
		connector = l;
	}

	@Override
	public void run() {
		connector.updateLocation((Context) ConnectorRegistry.getContext());
	}
};
