// Stand-in for Play Services maps' GoogleMap (see MapView). It keeps the markers, polygons,
// camera and listeners the code sets, draws them on its MapView and turns taps into the
// marker, info-window and map clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** A tap on a marker's info window. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** A tap on the map away from markers. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** A tap on a marker; true means handled (no info window). */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** A marker's info window: the whole window, or else its contents (null for the default). */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** The device location shown on the map changed. */
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** An image of the map. */
    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** Drag start, drag and drag end of a draggable marker. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<Polygon>();
    private volatile CameraPosition camera;
    private boolean myLocationEnabled;
    private boolean indoorEnabled = true;

    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerDragListener markerDragListener;

    GoogleMap(MapView view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = Marker.create(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = Polygon.create(this, options);
        polygons.add(polygon);
        changed();
        return polygon;
    }

    /** Removes every marker and polygon. */
    public void clear() {
        markers.clear();
        polygons.clear();
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(camera, view.getWidth(), view.getHeight(), density());
        camera = new CameraPosition(next.target, Math.max(2f, Math.min(21f, next.zoom)), next.tilt, next.bearing);
        changed();
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null)
            listener.onCameraChange(camera);
    }

    /** The stand-in moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The callback is told when the move is done. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        // onFinish runs at once, inside this call, unlike Play Services, which calls it when the
        // animation ends; onCancel is never called here.
        if (callback != null)
            callback.onFinish();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** The map as drawn, handed over on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap image = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(image));
            callback.onSnapshotReady(image);
        });
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        // Always true here, unlike Play Services, which returns false when indoor maps could not
        // be switched, such as when another map already has them on.
        return true;
    }

    /** When turned on, a known location goes to the location listener. */
    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here, unlike Play Services, which throws SecurityException without
        // location permission; the location listener is told only here, never as the device moves.
        myLocationEnabled = enabled;
        Location location = getMyLocation();
        if (location != null && myLocationChangeListener != null)
            myLocationChangeListener.onMyLocationChange(location);
        changed();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The device's last known location, while my-location is on. */
    public Location getMyLocation() {
        if (!myLocationEnabled)
            return null;
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null)
                    return location;
            } catch (RuntimeException e) {
                // no permission or no such provider
            }
        }
        return null;
    }

    /** Used by the model stand-ins: something shown changed. */
    public void changed() {
        view.postInvalidate();
    }

    /** Used by Marker.remove. */
    public void remove(Marker marker) {
        markers.remove(marker);
        changed();
    }

    /** Used by Marker.showInfoWindow: asks the adapter for the window, then its contents. */
    public void showingInfoWindow(Marker marker) {
        for (Marker other : markers)
            if (other != marker && other.isInfoWindowShown())
                other.hideInfoWindow();
        // The adapter's views are requested but never drawn, unlike Play Services, which renders
        // the returned view above the marker.
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null)
            infoWindowAdapter.getInfoContents(marker);
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** The topmost visible marker within 24 dp of (x, y), or null. */
    Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        for (int k = markers.size() - 1; k >= 0; k--) {
            Marker marker = markers.get(k);
            PointF point = projection.toScreen(marker.getPosition());
            if (marker.isVisible() && Math.hypot(point.x - x, point.y - y) <= 24 * density())
                return marker;
        }
        return null;
    }

    /** A tap at (x, y): on a marker, or else on the map. */
    void onTap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            // With no window drawn, a second tap on the marker itself counts as the info-window
            // click, whereas Play Services needs a tap on the window.
            if (marker.isInfoWindowShown() && infoWindowClickListener != null)
                infoWindowClickListener.onInfoWindowClick(marker);
            else if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
            return;
        }
        for (Marker other : markers)
            other.hideInfoWindow();
        if (mapClickListener != null)
            mapClickListener.onMapClick(getProjection().fromScreen(x, y));
    }

    /** A draggable marker moved to (x, y): phase 0 starts the drag, 1 continues it, 2 ends it. */
    void onMarkerDrag(Marker marker, float x, float y, int phase) {
        marker.setPosition(getProjection().fromScreen(x, y));
        if (markerDragListener != null) {
            if (phase == 0)
                markerDragListener.onMarkerDragStart(marker);
            else if (phase == 1)
                markerDragListener.onMarkerDrag(marker);
            else
                markerDragListener.onMarkerDragEnd(marker);
        }
    }

    /** A drag by (dx, dy) pixels pans the camera, unless the ah switch turned scrolling off. */
    void onDrag(float dx, float dy) {
        if (Boolean.FALSE.equals(uiSettings.switches.get("ah")))
            return;
        LatLng target = getProjection().fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy);
        moveCamera(CameraUpdateFactory.newLatLng(target));
    }

    /** A pan by drag ended: the camera listener hears the position the map rests at, as after a real gesture. */
    void onDragEnd() {
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null)
            listener.onCameraChange(camera);
    }

    /** Draws the polygons, then the markers (a bitmap icon, or a pin dot in the icon's hue). */
    void draw(Canvas canvas) {
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polygon polygon : polygons) {
            if (!polygon.isVisible() || polygon.points.isEmpty())
                continue;
            Path path = new Path();
            for (LatLng point : polygon.points) {
                PointF p = projection.toScreen(point);
                if (path.isEmpty())
                    path.moveTo(p.x, p.y);
                else
                    path.lineTo(p.x, p.y);
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.fillColor);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.strokeWidth);
            paint.setColor(polygon.strokeColor);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            if (!marker.isVisible())
                continue;
            PointF p = projection.toScreen(marker.getPosition());
            if (marker.getIcon() != null && marker.getIcon().bitmap != null) {
                Bitmap icon = marker.getIcon().bitmap;
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.HSVToColor(new float[] { marker.getIcon() != null ? marker.getIcon().hue : 0f, 1f, 1f }));
                canvas.drawCircle(p.x, p.y, 8 * density(), paint);
            }
        }
    }
}
