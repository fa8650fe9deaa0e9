/*
 * Adds nothing to ClusterMarker: its one constructor passes position, title, snippet and code
 * straight through.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.map;

import com.google.android.gms.maps.model.LatLng;
import com.pelrizo.more.channel.javaandroid.fields.controls.markers.ClusterMarker;

/**
 * The single-point marker GoogleMapsField places: a ClusterMarker under the name that field uses.
 */
public class MapMarker extends ClusterMarker {

	public MapMarker(LatLng position, String title, String snippet, String code) {
		super(position, title, snippet, code);
	}
}
