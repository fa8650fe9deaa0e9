/*
 * Receives location fixes for GpsConnector, stores each accepted fix in connector.lastLocation and
 * adapts the update interval to movement. A move of at least MOVE_THRESHOLD metres halves the
 * interval toward 1 s, and a smaller move doubles it toward 30 s. Either change re-registers
 * updates through stopUpdates then startListening and sets intervalChanging, so the next accepted
 * fix makes no further change. Updates stop once five minutes have passed since
 * connector.startTime.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.TimeSpan;
import com.pelrizo.more.channel.javaandroid.actions.GeoActionBase;
import com.pelrizo.more.util.java.logging.Logger;

class GpsLocationListener implements LocationListener {

	final GpsConnector connector;
	final Context context;

	GpsLocationListener(GpsConnector l, Context context) {
		connector = l;
		this.context = context;
	}

	@Override
	public void onLocationChanged(Location loc) {

		if (connector.isBetterLocation(loc, connector.lastLocation)) {

			// if the movement is lower than 10 meters between
			// the current location and the last one, slow down
			// gps updates
			double distanceFromLastLocation;

			// The distance is scaled by 1000 before it is compared with MOVE_THRESHOLD, which is
			// in metres. With no previous fix, the distance is set to exactly the threshold, so a
			// first fix counts as movement.
			if (connector.lastLocation != null)
				distanceFromLastLocation = GeoActionBase
						.distanceBetween(
								new LatLng(loc.getLatitude(), loc
										.getLongitude()),
								new LatLng(connector.lastLocation
										.getLatitude(),
										connector.lastLocation
												.getLongitude())) * 1000;
			else
				distanceFromLastLocation = GpsConnector.MOVE_THRESHOLD;

			// The fix is stored before any restart, so the fresh registration starts from it.
			connector.lastLocation = loc;

			if (!connector.intervalChanging) {
				// if we moved at least the minimum distance, halve the
				// updateInterval (down to its minimum value)
				if (distanceFromLastLocation >= GpsConnector.MOVE_THRESHOLD
						&& connector.updateInterval > 1000) {
					// With an interval of 4000 ms and a 15 m move, the interval becomes 2000 ms;
					// at 1000 ms this branch is skipped. The early return also skips the uptime
					// check and the notify below.
					connector.intervalChanging = true;
					Logger.debug(
							GpsConnector.log,
							"MOREGPSConnector: current Location is changing : reseting time between updates to "
									+ Math.max(connector.updateInterval / 2,
											1000) / 1000 + " second (s)");
					connector.updateInterval = Math.max(
							connector.updateInterval / 2, 1000);
					// Removing the old registration first lets startListening register again with
					// the new updateInterval, which GpsRequestUpdatesRunnable reads.
					connector.stopUpdates();
					connector.startListening(context);
					return;
				}
				// else if its lower the sliws down the update
				else if (distanceFromLastLocation < GpsConnector.MOVE_THRESHOLD
						&& connector.updateInterval < 30000) {
					// With an interval of 20000 ms and no real movement, the new interval is
					// min(40000, 30000) = 30000 ms; at 30000 ms this branch is skipped.
					connector.intervalChanging = true;
					Logger.debug(
							GpsConnector.log,
							"MOREGPSConnector: current Location didnt change : reseting time between updates to "
									+ Math.min(connector.updateInterval * 2,
											30000) / 1000 + " second (s)");
					connector.updateInterval = Math.min(
							connector.updateInterval * 2, 30000);
					connector.stopUpdates();
					connector.startListening(context);
					return;
				}
			} else {
				// The first accepted fix after a restart only clears the flag, so the fix after it
				// can adjust the interval again.
				connector.intervalChanging = false;
			}
			Logger.debug(GpsConnector.log,
					"MOREGPSConnector: " + loc.getProvider()
							+ " Location Fix " + loc);

		} else {
			// This branch runs only when isBetterLocation returned false, which requires a
			// non-null lastLocation, so the dereference has a value.
			Logger.debug(GpsConnector.log, "MOREGPSConnector: "
					+ loc.getProvider()
					+ " Location ignored we have a better fix "
					+ connector.lastLocation.getProvider() + " "
					+ connector.lastLocation);

		}

		// stop listening after five minutes of uptime
		if (DateTime.now().totalMilliseconds() - connector.startTime > 300000L) {
			// After 300000 ms of uptime, stopUpdates sets updatesPaused, and getPosition then
			// calls restart, which resets startTime.
			Logger.debug(
					GpsConnector.log,
					"MOREGPSConnector: Location Listener stopped after "
							+ TimeSpan.ofMillis(
									DateTime.now().totalMilliseconds()
											- connector.startTime).toString());
			connector.stopUpdates();
		} else {
			Logger.debug(
					GpsConnector.log,
					"MOREGPSConnector: Location Listener uptime: "
							+ TimeSpan.ofMillis(
									DateTime.now().totalMilliseconds()
											- connector.startTime).toString());
		}

		// Wakes a thread in updateLocation that is waiting on this listener; notify requires
		// holding the listener's monitor.
		synchronized (this) {
			this.notify();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		String s;
		switch (status) {
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			s = "TEMPORARILY_UNAVAILABLE";
			break;
		case LocationProvider.AVAILABLE:
			s = "AVAILABLE";
			break;
		case LocationProvider.OUT_OF_SERVICE:
			s = "OUT_OF_SERVICE";
			break;
		default:
			s = "";
			break;
		}
		Logger.debug(GpsConnector.log, "MOREGPSConnector: Provider "
				+ provider + " status changed to " + s);
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			Logger.debug(GpsConnector.log,
					"MOREGPSConnector: Provider " + provider
							+ " available satellites   "
							+ extras.get("satellites"));
		}
	}
}
