package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.TimeSpan;
import com.pelrizo.more.channel.device.GpsChannel;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.util.List;
import java.util.Locale;

/**
 * Location channel backed by the Android LocationManager. Accepted fixes are kept in lastLocation,
 * and the update interval adapts to movement between 1 and 30 seconds.
 */
public class GpsConnector extends GpsChannel {

	private static final int MAX_UPTIME_MS = 5 * 60 * 1000;

	protected static final int MOVE_THRESHOLD = 10; // minimum movement, in
													// meters, to change the
													// update interval

	private static final int MAX_FIX_AGE_MS = 2 * 60 * 1000;

	static final Logger log = new Logger();

	protected LocationManager locationManager = null;
	protected LocationListener locationListener = null;
	protected Location lastLocation = null;

	protected long startTime;

	protected GpsStatus gpsStatus = null;
	protected boolean intervalChanging = false;
	protected boolean updatesPaused = false;
	/**
	 * Changed only by GpsLocationListener, which keeps it within 1000..30000 ms: 1000, 2000, 4000,
	 * 8000, 16000, then 30000 rather than 32000.
	 */
	protected int updateInterval = 1000; // default interval (1 seconds)

	/**
	 * The passive provider only relays fixes that other providers were asked for, so on its own it
	 * can never produce a location.
	 */
	public static boolean hasEnabledProvider(Context context) {

		boolean hasProvider = false;
		LocationManager mgr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = mgr.getProviders(true);

		for (int i = providers.size() - 1; i >= 0; i--) {
			if (mgr.isProviderEnabled(providers.get(i))
					&& !LocationManager.PASSIVE_PROVIDER.equals(providers
							.get(i))) {
				hasProvider = true;
				break;
			}
		}
		return hasProvider;
	}

	private boolean sameString(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/**
	 * Returns the first cached fix with an accuracy, walking providers from last to first, rather
	 * than the most accurate one. A negative maxAgeMs turns off the age check. Returns null when
	 * nothing matches.
	 */
	private Location getBestLastKnownLocation(Context context, int maxAgeMs) {

		Location myLastLocation = null;

		LocationManager mgr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = mgr.getProviders(true);

		for (int i = providers.size() - 1; i >= 0; i--) {
			if (mgr.isProviderEnabled(providers.get(i))) {
				Location l = mgr.getLastKnownLocation(providers.get(i));
				if (l != null && l.hasAccuracy()) {
					if (maxAgeMs < 0
							|| (DateTime.now().totalMilliseconds() - l.getTime() < maxAgeMs)) {
						myLastLocation = l;
						break;
					}
				}
			}
		}

		return myLastLocation;
	}

	@Override
	public Dictionary2 getLastPosition() {

		// "hasLocation" is always present. Provider, accuracy and age are added only when a fix
		// exists.
		Dictionary2 r = new Hashtable();

		r.put("hasLocation", lastLocation != null);

		if (lastLocation != null) {

			r.put("latestLocationProvider", lastLocation.getProvider());
			r.put("latestLocationAccuracy", lastLocation.getAccuracy());
			r.put("latestLocationAge", TimeSpan.ofMillis(
					DateTime.utcNow().totalMilliseconds()
							- lastLocation.getTime()).toString());
		}

		return r;
	}

	/** Determines whether one Location reading is better than the current
	 * Location fix
	 * @param location The new Location that you want to evaluate
	 * @param currentBestLocation The current Location fix, to which you want to
	 *            compare the new one */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {

		// With no current fix, any new fix counts as better.
		boolean isBetter = true;

		if (currentBestLocation != null) {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > MAX_FIX_AGE_MS;
			boolean isSignificantlyOlder = timeDelta < -MAX_FIX_AGE_MS;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				// If it's been more than two minutes since the current
				// location, use the new location
				// because the user has likely moved
			} else if (isSignificantlyOlder) {
				// If the new location is more than two minutes older, it must
				// be worse
				isBetter = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				// The accuracy difference in meters is truncated to int, so 10.9 against 10.2
				// gives 0 and counts as neither more nor less accurate.
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// A newer fix that is more than 200 m less accurate is always rejected.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = sameString(location.getProvider(),
						currentBestLocation.getProvider());

				// Check if the current location came from GPS
				boolean isFromGPS = LocationManager.GPS_PROVIDER.equals(location.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					isBetter = true;
				} else if (isNewer && !isLessAccurate) {
					isBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& (isFromGPS || isFromSameProvider)) {
					// a newer, slightly less accurate fix from GPS or the
					// same provider is still accepted
					isBetter = true;
				} else {
					isBetter = false;
				}
			}
		}
		return isBetter;
	}

	/**
	 * updatesPaused is set only when something was actually unregistered. getPosition restarts
	 * updates when this flag is set.
	 */
	final void stopUpdates() {
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
			updatesPaused = true;
		}
	}

	/** Creates the location listener if needed and requests updates from the
	 * GPS and network providers */
	public void startListening(final Context context) {

		// With no usable provider nothing is registered and the listener may stay null, so the
		// next getPosition tries again through restart.
		if (hasEnabledProvider(context)) {

			if (locationListener == null)
				locationListener = new GpsLocationListener(this, context);

			// requestLocationUpdates without a Looper argument needs one on the calling thread.
			// start and restart run on plain worker threads, so the request is posted to the main
			// thread.
			DeviceUtils.runOnMainThread(new GpsRequestUpdatesRunnable(this));
		}
	}

	/**
	 * Sets locationManager, which GpsRequestUpdatesRunnable needs before it registers anything.
	 * Blocks the calling thread until the settings screen reports back, so it is reached off the
	 * main thread.
	 */
	public void requestGpsEnable(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// The context must be a MOREActivity, otherwise this cast throws.
		final MOREActivity ma = (MOREActivity) context;

		if (Settings.getBoolean("gps.enablerequest", true)
				&& !hasEnabledProvider(context)) {
			
			final ChannelApplication app = (ChannelApplication) ma
					.getApplicationContext();
			
			// The session flag defaults to true and is cleared below whatever the user answers, so
			// the question is asked at most once per session.
			boolean requestLocation = ValueUtils.toBoolean(app
					.getChannelInstance().getSession().getSessionValue("showGPSQuestion"),
					true);
			
			if (requestLocation && hasLocationService(app)) {
				
				Intent myIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				SettingsResultListener li = new SettingsResultListener(this);
				ma.launchForResult(myIntent, li);
				synchronized(li){
					try {
						li.wait();
					} catch (InterruptedException e) {
					}
				}
			} 
			app.getChannelInstance().getSession().setVariable("showGPSQuestion", false);
		} 
	}

	/**
	 * Resets the clock behind the listener's five-minute cutoff. On the first call it waits
	 * briefly for a fix and then falls back to a cached fix of any age.
	 */
	public void updateLocation(Context context) {

		startTime = DateTime.now().totalMilliseconds();

		startListening(context);

		if (locationListener != null)
			synchronized (locationListener) {

				try {
					// listen to (first) location
					if (lastLocation == null) {

						if (hasEnabledProvider(context)) {

							gpsStatus = locationManager.getGpsStatus(null);

							long ttff = gpsStatus.getTimeToFirstFix();
							// Waits ttff ms only when it is between 1 and 4999, otherwise 1 ms.
							// The listener's notify ends the wait early when a fix arrives.
							locationListener.wait((ttff > 0 && ttff < 5000) ? ttff
									: 1);

							Location l = getBestLastKnownLocation(context, -1);

							if (isBetterLocation(l, lastLocation)) {
								lastLocation = l;
							}
						}
					}
				} catch (Exception e) {
				}
			}
	}

	/**
	 * Returns the answer to the confirmation for the "more-no-location-service" key. False skips
	 * the settings screen.
	 */
	public boolean hasLocationService(final ChannelApplication app) {
		return app.getChannelInstance().askConfirmKey(
				ResourceManager.resolveKey("more-no-location-service"));
	}

	/**
	 * Spherical law of cosines. The first space-separated token of each string is in degrees:
	 * t1/t2 go into sin/cos as latitudes and p1/p2 as longitude difference. The central angle is
	 * multiplied by the earth's radius, 6371.2 km; for two equator points 90° apart that gives
	 * 6371.2 × π/2 ≈ 10008 km.
	 * Returns -1 when any value fails to parse.
	 */
	@Override
	public double getDefaultValue(String p1, String t1, String p2, String t2) {

		double durationDoub = -1;

		try {
			double phi1 = Double.parseDouble(StringUtils.split(p1, ' ')[0])
					/ 180 * Math.PI;
			double la1 = Double.parseDouble(StringUtils.split(t1, ' ')[0])
					/ 180 * Math.PI;
			double phi2 = Double.parseDouble(StringUtils.split(p2, ' ')[0])
					/ 180 * Math.PI;
			double la2 = Double.parseDouble(StringUtils.split(t2, ' ')[0])
					/ 180 * Math.PI;

			double sinSyA_Ciclo = Math.sin(la1) * Math.sin(la2);
			double cosSyA_Ciclo = Math.cos(la1) * Math.cos(la2);
			double norm = 6371.2;
			durationDoub = norm
					* Math.acos(cosSyA_Ciclo * Math.cos(phi2 - phi1)
							+ sinSyA_Ciclo);

		} catch (Exception exp) {
		}
		return durationDoub;
	}

	/**
	 * Location work starts only after the fine-location permission is granted, through
	 * GpsPermissionListener.
	 */
	@Override
	public void init() {
		
		((MOREActivity) ConnectorRegistry.getContext()).requestPermission(
				"android.permission.ACCESS_FINE_LOCATION",
				new GpsPermissionListener(this));		
	}

	/**
	 * Runs inline when already off the main thread, else on a new thread. restart only
	 * re-registers and skips the first-fix wait that start performs.
	 */
	public void restart() {
		
		Runnable r = new GpsRestartRunnable(this);

		if (!Thread.currentThread().equals(
				Looper.getMainLooper().getThread())) {
			r.run();
		} else {

			new Thread(r, "GPS Connector").start();
		}
	}
	
	/** Start connector */
	@Override
	public void start() {

		// updateLocation may wait on the listener, so it is kept off the main thread.
		Runnable r = new GpsUpdateRunnable(this);

		if (!Thread.currentThread().equals(
				Looper.getMainLooper().getThread())) {
			r.run();
		} else {

			new Thread(r, "GPS Connector").start();
		}
	}

	/** Stop connector */
	@Override
	public void stop() {
		// removeUpdates needs both fields, so it runs before they are cleared.
		stopUpdates();
		if (locationListener != null) {
			synchronized (locationListener) {
				locationListener = null;
				locationManager = null;
			}
			Logger.debug(log, "MOREGPSConnector: has been stopped");
		}
	}

	/** Returns the latest position, or null when there is none. */
	@Override
	public Dictionary2 getPosition(Dictionary2 params) {

		// Without a "context" entry this returns null and no restart is attempted.
		Dictionary2 r = null;

		Context context = null;

		if (params != null) {
			context = (Context) params.get("context");
		}

		if (context != null) {

			// Re-registers after stop, the five-minute cutoff, or the short pause while the
			// interval changes.
			if (locationListener == null || updatesPaused)
				restart();

			try {

				if (lastLocation == null) {
					// This fallback accepts only cached fixes younger than MAX_FIX_AGE_MS.
					lastLocation = getBestLastKnownLocation(context,
							MAX_FIX_AGE_MS);
				}
			} catch (Exception e) {
				Logger.error(log, "error getting gps position", e);
			}

			if (lastLocation != null) {

				synchronized (lastLocation) {

					Logger.debug(log, "MOREGPSConnector: "
							+ lastLocation.getProvider() + " returned "
							+ lastLocation);

					r = new Hashtable();

					r.put("latitude", lastLocation.getLatitude());
					r.put("longitude", lastLocation.getLongitude());

					if (lastLocation.hasAltitude()) {
						r.put("altitude", lastLocation.getAltitude());
					}
					if (lastLocation.hasBearing()) {
						r.put("bearing", lastLocation.getBearing());
					}
					if (gpsStatus != null) {
						// Taken from the status read in updateLocation. The key is absent when
						// that never ran. Consumers read the key spelled "satelites".
						r.put("satelites", gpsStatus.getMaxSatellites());
					}
					if (lastLocation.hasSpeed()) {
						r.put("speed", lastLocation.getSpeed());
					}

					r.put("utcdate", new DateTime(lastLocation.getTime()));
					// getAccuracy is 0 when the fix has no accuracy, so "valid" tells whether
					// "quality" is meaningful.
					r.put("valid", lastLocation.hasAccuracy());
					r.put("quality", lastLocation.getAccuracy());
					r.put("message", null);

					// Any geocoder error leaves "address" out. Address lines are joined with ", ",
					// e.g. "A" and "B" give "A, B". A result with no lines gives an empty string.
					if (Settings.getBoolean("gps.getAddress")) {
						try {
							Geocoder geoCoder = new Geocoder(context,
									Locale.getDefault());
							List<Address> addresses = geoCoder
									.getFromLocation(lastLocation.getLatitude(),
											lastLocation.getLongitude(), 1);

							if (addresses.size() > 0) {
								Address a = addresses.get(0);
								StringBuffer address = new StringBuffer("");
								int index = 0;
								while (index <= a.getMaxAddressLineIndex()) {
									if (index != 0) {
										address.append(", ");
									}
									address.append(a.getAddressLine(index));
									index++;
								}
								r.put("address", address.toString());
							}

						} catch (Exception e) {
						}
					}
				}
			} else {
				Logger.debug(log, "No current location");
			}
		}

		return r;
	}
}
