// Stand-in for Play Services maps' MapView (old API with getMap()). The real maps client is not
// served here, needs the Play Store to show a map and has another API, so the map fields run
// on this stand-in: a view that draws its GoogleMap's markers and polygons on a plain
// background, pans on drags (or moves a draggable marker) and reports taps to the map. No map tiles are loaded.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private Marker draggedMarker;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        CameraPosition camera = options != null && options.camera != null ? options.camera : new CameraPosition(new LatLng(0, 0), 2f, 0, 0);
        map = new GoogleMap(this, camera);
        setWillNotDraw(false);
        // the map's own surface: the first child, as in the real view (the map fields inset it)
        addView(new FrameLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setBackgroundColor(options != null && options.mapType != 1 ? Color.rgb(60, 80, 60) : Color.rgb(236, 232, 222));
    }

    public GoogleMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("MapView.zoom")) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble("MapView.latitude"),
                    savedInstanceState.getDouble("MapView.longitude")), savedInstanceState.getFloat("MapView.zoom")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        // Only target and zoom are saved, so tilt and bearing are lost on restore, unlike Play
        // Services, which restores the whole camera.
        outState.putDouble("MapView.latitude", camera.target.latitude);
        outState.putDouble("MapView.longitude", camera.target.longitude);
        outState.putFloat("MapView.zoom", camera.zoom);
    }

    /** The stand-in draws on demand and has nothing running to resume. */
    public void onResume() {
        postInvalidate();
    }

    /** The stand-in has nothing running to pause. */
    public void onPause() {
    }

    /** The map is done with: its markers and polygons go. */
    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer taps and drags are handled; there is no pinch or double-tap zoom,
        // rotate or tilt gesture, unlike Play Services.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            dragging = false;
            draggedMarker = map.markerAt(downX, downY);
            if (draggedMarker != null && !draggedMarker.isDraggable())
                draggedMarker = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                if (draggedMarker != null)
                    map.onMarkerDrag(draggedMarker, event.getX(), event.getY(), dragging ? 1 : 0);
                else
                    map.onDrag(event.getX() - lastX, event.getY() - lastY);
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!dragging)
                map.onTap(event.getX(), event.getY());
            else if (draggedMarker != null)
                map.onMarkerDrag(draggedMarker, event.getX(), event.getY(), 2);
            else
                map.onDragEnd();
            break;
        default:
            break;
        }
        return true;
    }
}
