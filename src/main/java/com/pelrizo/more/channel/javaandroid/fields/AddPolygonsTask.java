/*
 * Runnable that draws each polygon option in the host's overlayPolygons on the map. Each resulting
 * map polygon is stored under "mapPolygon" in the dictionary that host.polygonFields maps that
 * option to, so every option needs an entry there.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.PolygonOptions;
import com.pelrizo.java.util.Dictionary2;

class AddPolygonsTask implements Runnable {

    final MapField host;
    final MapView mapView;

    AddPolygonsTask(MapField host, MapView mapView) {
        this.host = host;
        this.mapView = mapView;
    }

    @Override
    public void run() {
        for (int i = 0; i < host.overlayPolygons.count(); i++) {
            ((Dictionary2) host.polygonFields.get(host.overlayPolygons.get(i))).put("mapPolygon", mapView.getMap().addPolygon((PolygonOptions) host.overlayPolygons.get(i)));
        }
    }
}
