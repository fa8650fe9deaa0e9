/*
 * Renders a MapField's place items for its cluster manager: each single marker takes the item's
 * title, snippet and icon. Once a marker is drawn, its id is stored in the owner's
 * markerFieldsById against the item's place.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class MarkerClusterRenderer extends DefaultClusterRenderer<PlaceClusterItem> {
	final MapField owner;

	public MarkerClusterRenderer(MapField mapField, Context context, GoogleMap googleMap, ClusterManager<PlaceClusterItem> clusterManager)
	{
		super(context, googleMap, clusterManager);
		owner = mapField;
	}

	@Override protected void onBeforeClusterItemRendered(PlaceClusterItem item, MarkerOptions markerOptions)
	{
		markerOptions.title(item.title).snippet(item.snippet).icon(item.icon);
	}

	@Override protected void onClusterItemRendered(PlaceClusterItem item, Marker marker)
	{
		// The id is stored before the base class handles the rendered marker.
		owner.markerFieldsById.put(marker.getId(), item.place);
		super.onClusterItemRendered(item, marker);
	}

	@Override protected boolean shouldRenderAsCluster(Cluster<PlaceClusterItem> cluster)
	{
		// Three or more items draw as one cluster; one or two items draw as separate markers.
		return cluster.getSize() > 2;
	}
}
