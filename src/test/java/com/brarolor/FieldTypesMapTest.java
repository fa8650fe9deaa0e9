/*
 * Checks the map field types by drawing them into a bitmap and by driving them with touches. The
 * graphics mode is NATIVE so that drawing produces real pixels. The marker tests grant the
 * location permission, open the flow, check the class of the field behind the MapView through
 * reflection, and read the pixel colour at a marker's coordinates. The Places test types a place
 * type, pans the map with a synthetic drag, searches the new area and opens the places list.
 * degreesPerPixel and colorAt share one projection, so a place is converted to the same pixel the
 * map drew it at.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.pelrizo.more.channel.javaandroid.fields.GoogleMapsField;
import com.pelrizo.more.channel.javaandroid.fields.MarkerMapField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Map field types: the gmaps and marker maps ("mp Google map", "mp Marker map") show the markers of
 * their marker.N properties that lie in view; the list map "mp Places" searches the Places
 * stand-in for the type typed into "Place" around its centre, and again after a pan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, shadows = FbPlayServices.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldTypesMapTest extends AppTestBase {
	MapView map() {
		// Returns the first shown MapView, or fails with the screen's texts.
		for (View v : app.views())
			if (v instanceof MapView && v.isShown())
				return (MapView) v;
		throw new AssertionError("No map in " + app.texts());
	}

	/** The field that drew the map. */
	static Object field(MapView map) throws ReflectiveOperationException {
		// getDeclaredField looks only at the map's own runtime class, so this works only while
		// that class itself declares a field named host; otherwise NoSuchFieldException is thrown.
		java.lang.reflect.Field host = map.getClass().getDeclaredField("host");
		host.setAccessible(true);
		return host.get(map);
	}

	/** Degrees a pixel spans (the stand-in map maps degrees linearly to pixels). */
	static double degreesPerPixel(MapView map) {
		// The world is 256 dp wide at zoom 0 and doubles with each zoom level, across 360 degrees.
		// At zoom 10 and density 1.0 this gives 360 / (256 × 1024) ≈ 0.001373 degrees per pixel.
		return 360.0 / (256.0 * map.getResources().getDisplayMetrics().density * Math.pow(2, map.getMap().getCameraPosition().zoom));
	}

	/** The colour the map shows at this place. */
	static int colorAt(MapView map, double latitude, double longitude) {
		LatLng centre = map.getMap().getCameraPosition().target;
		// The map is drawn into an ARGB bitmap the size of the view, and the colour is read from
		// that bitmap.
		Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		// Longitude east of the camera target moves x to the right, and latitude north moves y up,
		// hence the minus sign. At 0.001373 degrees per pixel, a place 0.05 degrees east lies
		// about 36 px right of centre. A place outside the view makes getPixel throw.
		return shot.getPixel((int) (map.getWidth() / 2.0 + (longitude - centre.longitude) / degreesPerPixel(map)),
				(int) (map.getHeight() / 2.0 - (latitude - centre.latitude) / degreesPerPixel(map)));
	}

	/**
	 * Opens the map's flow, location allowed (the map draws its markers once that is answered): the
	 * field is drawn as its class and shows a marker, a red pin, at the place.
	 */
	void assertShowsMarker(String flow, Class<?> type, double latitude, double longitude) throws Exception {
		// The permission is granted before the flow opens, because the map draws its markers only
		// after the location question is answered.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		open(flow);
		assertEquals(type, field(map()).getClass());
		assertEquals(Color.RED, colorAt(map(), latitude, longitude));
	}

	@Test
	public void googleMapsFieldShowsItsMarkers() throws Exception {
		// marker.0, "Near" (marker.1 lies far out of view)
		assertShowsMarker("mp Google map", GoogleMapsField.class, 38.73, -9.13);
	}

	@Test
	public void markerMapFieldShowsItsMarkers() throws Exception {
		assertShowsMarker("mp Marker map", MarkerMapField.class, 41.16, -8.6);
	}

	@Test
	public void searchInThisAreaShowsPlacesNearTheCentre() {
		open("mp Places");
		typeAfter("Place", "cafe");
		// the user pans the map 0.05 degrees east and searches there
		MapView map = map();
		// dx is the pixel distance of 0.05 degrees at the current zoom.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f, dx = (float) (0.05 / degreesPerPixel(map));
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Dragging the finger left by dx pulls the map content left, so the camera centre moves
		// 0.05 degrees east.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - dx, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - dx, y, 0));
		app.settle();
		app.tap("Search in this area");
		// the map's list button
		for (View v : app.views())
			if (v.getClass() == ImageView.class && v.hasOnClickListeners() && v.isShown())
				v.performClick();
		app.settle();
		// the places list of the markers in view: the cafe near the new centre only, not the cafe
		// a kilometre away, the pharmacy beside it or the cafe near the first centre
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.contains("Cafe Oriente"));
		assertFalse(texts.contains("Cafe Alto") || texts.contains("Farmacia Oriente") || texts.contains("Cafe Rossio"));
	}
}
