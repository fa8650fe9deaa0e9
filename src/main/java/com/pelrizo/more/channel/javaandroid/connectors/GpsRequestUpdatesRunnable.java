/*
 * Registers the connector's listener with whichever of the GPS and network providers are enabled,
 * using the current updateInterval and no minimum distance. startListening posts it to the main
 * thread.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.location.LocationManager;

import java.util.List;

class GpsRequestUpdatesRunnable implements Runnable {

	final GpsConnector connector;

	GpsRequestUpdatesRunnable(GpsConnector l) {
		connector = l;
	}

	@Override
	public void run() {
		if (connector.locationListener != null) {
			// stop clears the listener and the manager under this same lock, so registration does
			// not interleave with it.
			synchronized (connector.locationListener) {
				if (connector.locationManager != null) {
					List<String> p = connector.locationManager.getProviders(true);
					if (p.contains(LocationManager.GPS_PROVIDER)) {
						connector.locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								connector.updateInterval, 0.0f,
								connector.locationListener);
					}
					if (p.contains(LocationManager.NETWORK_PROVIDER)) {
						connector.locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER,
								connector.updateInterval, 0.0f,
								connector.locationListener);
					}
					// updatesPaused is cleared only when the manager exists, which stops
					// getPosition from calling restart again.
					connector.updatesPaused = false;
				}
			}
		}
	}
};
