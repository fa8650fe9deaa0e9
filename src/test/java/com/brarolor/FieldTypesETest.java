/*
 * Drives the running app under Robolectric to check two field types of list E: a timeline list
 * grouped by kind, whose row taps run a select action, and a map button whose picked place fills
 * the latitude and longitude fields and then reaches the server. Each test calls start() first and
 * then opens flows from the side menu. The timeline test needs "gb Load" to run before "gb
 * timeline" so that there are rows to group. The map test registers FbPlayServices as a shadow so
 * that the MapView can be built, and it reads the stored GbSpot rows back through StartApp.server.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Field types of list E: the timeline (GbThing rows brought in by "gb Load", in sections by kind;
 * a row's tap runs its select action, "gb picked") and Brarolor's map button (a location picked on
 * its map fills the form's coordinates, which "gb send" sends to the server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, shadows = FbPlayServices.class)
public class FieldTypesETest extends AppTestBase {

	/** The texts shown inside the field view of this code. */
	List<String> textsOf(String code) {
		// FieldTypesCDataTest.collect walks the view found by this description and keeps the texts
		// in view order, so the indexOf calls in the tests compare positions on screen.
		List<String> texts = new ArrayList<>();
		FieldTypesCDataTest.collect(app.byDescription(code), texts);
		return texts;
	}

	/** What the field of this code shows. */
	String value(String code) {
		return ((TextView) app.byDescription(code)).getText().toString();
	}

	@Test
	public void timelineShowsRowsInSectionsByKindAndRunsTheSelectActionOnTap() {
		start();
		app.menu("gb Load");
		app.menu("gb timeline");
		// group.by kind: a section titled by each kind, its rows below it
		List<String> texts = textsOf("gb.tl.list");
		// A section's title must come before its first row, and a section's last row must come
		// before the next section's title: stone, then Pebble and Boulder, then tree, then Maple.
		assertTrue(texts.toString(), texts.indexOf("stone") < texts.indexOf("Pebble") && texts.indexOf("Boulder") < texts.indexOf("tree")
				&& texts.indexOf("tree") < texts.indexOf("Maple"));
		// the row's tap runs the select action, "gb picked" (the timeline keeps no selection: its
		// rows hand no returnKeyName on)
		assertFalse(app.texts().contains("gb P"));
		app.choose("Maple");
		assertTrue(app.texts().toString(), app.texts().contains("gb P"));
	}

	@Test
	public void mapButtonOpensTheMapAndThePickedPlaceFillsTheCoordinates() {
		start();
		app.menu("gb place");
		// The loop keeps the last shown MapView it meets, which at this point is the map inline on
		// the form.
		com.google.android.gms.maps.MapView inline = null;
		for (View v : app.views())
			if (v instanceof com.google.android.gms.maps.MapView && v.isShown())
				inline = (com.google.android.gms.maps.MapView) v;
		// the map with the button over it, a text label that takes the tap
		View button = ((ViewGroup) inline.getParent()).getChildAt(1);
		assertTrue(button instanceof TextView && button.hasOnClickListeners());
		// Brarolor's map button: 100 dp high, no padding unless styled
		ViewGroup frame = (ViewGroup) button.getParent();
		// The expected height converts 100 dp to pixels: at density 1.0 it is 100 px, and at
		// density 1.5 it is Math.round(150.0) = 150 px.
		float density = frame.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(100 * density), frame.getLayoutParams().height);
		assertEquals(0, frame.getPaddingTop());
		button.performClick();
		// Idling the main looper for one second lets the posted work that opens the dialog run
		// before settle() and the lookup of the latest dialog.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		app.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		com.google.android.gms.maps.MapView map = null;
		// The second search runs after the dialog opened, and the last shown MapView it keeps is
		// taken as the dialog's map, not the form's.
		for (View v : app.views())
			if (v instanceof com.google.android.gms.maps.MapView && v.isShown())
				map = (com.google.android.gms.maps.MapView) v;
		tapMap(map, 41.0, -8.5);
		assertTrue(app.texts().toString(), app.texts().contains("Set Location"));
		// the footer's accept button keeps the place; the panel's closing animation ends the dialog
		dialog.findViewById(com.pelrizo.more.channel.javaandroid.R.id.okButtonFooterMap).performClick();
		// Another second of looper time lets the closing animation finish, and only then does
		// isShowing() turn false.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		app.settle();
		assertFalse(dialog.isShowing());
		// Commas are turned into points because the field may show a decimal comma in some
		// locales, while Double.parseDouble accepts only a point; the tolerance is 0.05 degrees.
		assertEquals(41.0, Double.parseDouble(value("gb.bcm.lat").replace(',', '.')), 0.05);
		assertEquals(-8.5, Double.parseDouble(value("gb.bcm.lng").replace(',', '.')), 0.05);
		app.action("gb send");
		Sequence rows = StartApp.server.rows("GbSpot");
		// Exactly one GbSpot row proves "gb send" stored the place once.
		assertEquals(1, rows.count());
		Dictionary2 row = (Dictionary2) rows.get(0);
		// String.valueOf lets the check pass whether the server holds the coordinate as a number
		// or as text.
		assertEquals(41.0, Double.parseDouble(String.valueOf(row.get("lat"))), 0.05);
		assertEquals(-8.5, Double.parseDouble(String.valueOf(row.get("lng"))), 0.05);
	}
}
