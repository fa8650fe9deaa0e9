/*
 * Robolectric shadow of Geocoder backed by the static places list, which tests fill through
 * place(). A name lookup returns places, in the order they were added, whose first address line
 * starts with the name, up to maxResults; a position lookup returns at most the single nearest
 * place.
 */
package com.brarolor;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service as a test plays it: it knows a few places, answers a name with
 * the places whose first address line starts with it, and a position with the nearest place.
 */
@Implements(Geocoder.class)
public class FbHostGeocoder {
	/**
	 * Static, so places added by one test remain for later tests in the same JVM.
	 */
	static final List<Address> places = new ArrayList<>();

	static Address place(String line0, String line1, double latitude, double longitude) {
		Address a = new Address(Locale.getDefault());
		a.setAddressLine(0, line0);
		a.setAddressLine(1, line1);
		a.setLatitude(latitude);
		a.setLongitude(longitude);
		places.add(a);
		return a;
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> out = new ArrayList<>();
		for (Address a : places)
			if (out.size() < maxResults && a.getAddressLine(0).startsWith(name))
				out.add(a);
		return out;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> out = new ArrayList<>();
		Address best = null;
		for (Address a : places)
			if (best == null || Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude) < Math.hypot(best.getLatitude() - latitude, best.getLongitude() - longitude))
				best = a;
		// With no places, or a maxResults of 0, the result is empty.
		if (best != null && maxResults > 0)
			out.add(best);
		return out;
	}
}
