package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * List field types of list A. "Fx lists" syncs the FxThing rows from the server (Anchor, Bridge,
 * Castle) and opens a grid; the other lists are flows of the menu over the same rows. Each list
 * shows the rows; the row the user picks reaches the next step ("Fx picked") through the list's
 * returnKeyName variable, which a field of the same code shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, shadows = FbPlayServices.class)
public class FieldListsATest extends AppTestBase {
	/** Logs in, fetches the rows (the grid's flow), and opens the list's flow when it is another. */
	@Override
	protected void open(String flow) {
		super.open("Fx lists");
		if (!flow.equals("Fx lists"))
			app.menu(flow);
	}

	void assertShowsRows() {
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Anchor", "Bridge", "Castle")));
	}

	/** Taps the row showing this text: the list's item click, or the row view that takes the click. */
	void pick(String text) {
		View v = app.find(text);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else
			v.performClick();
		app.settle();
	}

	/** Goes on to "Fx picked" and returns what the field of this code shows there. */
	String picked(String code) {
		app.action("Fx picked");
		return value(code);
	}

	String value(String code) {
		for (View v : app.views())
			if (v instanceof TextView && code.contentEquals(String.valueOf(v.getContentDescription())))
				return ((TextView) v).getText().toString();
		throw new AssertionError("No " + code + " in " + app.texts());
	}

	@Test
	public void gridRowPickReachesNextStep() {
		open("Fx lists");
		assertShowsRows();
		pick("Bridge");
		assertEquals("T000000002", picked("fx.sel.grid"));
	}

	@Test
	public void selectableGridRowPickReachesNextStep() {
		open("Fx selectable grid");
		assertShowsRows();
		pick("Castle");
		assertEquals("T000000003", picked("fx.sel.sgrid"));
	}

	@Test
	public void pagedListCardPickReachesNextStep() {
		open("Fx paged list");
		// one card a page: the first shows, the user swipes to the second and the last; two rows
		// are loaded at a time, the third when the second card comes near
		assertTrue(app.texts().contains("Anchor"));
		assertTrue(!app.texts().contains("Bridge"));
		for (int card = 1; card <= 2; card++)
			for (View v : app.views())
				if (v instanceof android.support.v4.view.ViewPager && v.isShown())
					((android.support.v4.view.ViewPager) v).setCurrentItem(card, false);
		app.settle();
		assertTrue(app.texts().contains("Castle"));
		pick("Bridge");
		assertEquals("T000000002", picked("fx.sel.pfv"));
	}

	@Test
	public void swipeListRowPickReachesNextStep() {
		open("Fx swipe list");
		assertShowsRows();
		pick("Anchor");
		assertEquals("T000000001", picked("fx.sel.swl"));
	}

	@Test
	public void mapMarkerPickReachesNextStep() {
		open("Fx map");
		com.google.android.gms.maps.MapView map = null;
		for (View v : app.views())
			if (v instanceof com.google.android.gms.maps.MapView && v.isShown())
				map = (com.google.android.gms.maps.MapView) v;
		// Bridge's marker: the first tap opens its info window, the tap on the window picks it and
		// runs the map's select action, "Fx picked"
		tapMap(map, 41.15, -8.61);
		tapMap(map, 41.15, -8.61);
		assertTrue(app.texts().contains("Fx picked"));
		assertEquals("T000000002", value("fx.sel.map"));
	}
}
