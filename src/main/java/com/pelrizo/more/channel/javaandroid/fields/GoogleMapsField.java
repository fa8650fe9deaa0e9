/*
 * Map field whose starting position and markers come from properties. getCurrentPosition prefers
 * configured coordinates over the position the parent supplies. markersWithinBounds builds the
 * configured markers that fall inside a given area and keys them by marker code.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.fields.controls.map.MapMarker;
import com.pelrizo.more.util.java.ValueUtils;

public class GoogleMapsField extends MapField {
	
	@Override
	public String getLabel() {
		return super.resolveKey("gmaps");
	}
	
	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		zoomLevel = ValueUtils.toInt(getPropertyOr("zoom", 12));
		useDefaultPosition = true;
	}
	
	@Override
	protected Dictionary2 getCurrentPosition() {
		// Double.MAX_VALUE marks a coordinate as unset. The location property must split on spaces
		// into exactly two parts, for example "45.1 7.6", and the lat and lon properties then
		// override each part.
		double lat;
		double lon;
		if (getProperty("location") != null) {
			String[] values = getProperty("location").split(" ");
			if (values.length == 2) {
				lat = ValueUtils.toDouble(values[0], Double.MAX_VALUE);
				lon = ValueUtils.toDouble(values[1], Double.MAX_VALUE);
			} else {
				lat = Double.MAX_VALUE;
				lon = Double.MAX_VALUE;
			}
		} else {
			lat = Double.MAX_VALUE;
			lon = Double.MAX_VALUE;
		}
		
		lat = ValueUtils.toDouble(getRawProperty("lat"), lat);
		lon = ValueUtils.toDouble(getRawProperty("lon"), lon);
		
		Dictionary2 location;
		// A position is built here only when both coordinates are set; otherwise the parent's
		// position is used.
		if (lat != Double.MAX_VALUE && lon != Double.MAX_VALUE) {
			location = new Hashtable();
			location.put("latitude", lat);
			location.put("longitude", lon);
		} else {
			location = super.getCurrentPosition();
		}
		return location;
	}
	
	protected Dictionary2 markersWithinBounds(LatLngBounds bounds) {
		Dictionary2 markersWithin = new Hashtable();
		
		// Markers are read as marker.0, marker.1 and so on, stopping at the first index with no
		// lat property; markers outside the bounds are skipped.
		for (int count = 0; getRawProperty("marker." + count + ".lat") != null; count++) {
			double lat = ValueUtils.toDouble(getProperty("marker." + count + ".lat"));
			double lon = ValueUtils.toDouble(getProperty("marker." + count + ".lon"));
			String label = getProperty("marker." + count + ".label");
			LatLng markerPosition = new LatLng(lat, lon);
			
			if (bounds.contains(markerPosition)) {
				final MapMarker pmfMarker = new MapMarker(markerPosition, label, "", "marker." + count);
				markersWithin.put(pmfMarker.getCode(), pmfMarker);
			}
		}
		
		return markersWithin;
	}
}
