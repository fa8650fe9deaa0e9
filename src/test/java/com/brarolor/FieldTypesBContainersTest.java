/*
 * Robolectric tests for container fields that list synchronized rows or split a form into areas.
 * List tests synchronize first, open the form from the menu, read one child field's text across a
 * container's rows in view-walk order, then pick a row by tapping it or by turning a pager page.
 * The pick is checked where it lands: in the next step's view after "Fy picked", or in the
 * listening panel. The slider test checks where its views sit and that the panel's input is sent.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Container field types. The lists of the "Fy lists" form (model rows fy.d.*) show the
 * synchronized contacts through their child fields; the row a user picks is handed on: to the
 * flow's variables and the next step, "Fy picked" (fy.e.*), or to the panel that listens to the
 * list. The slider container of "Fy slider" (fy.f.*) shows its first child on top and the others
 * in the sliding panel, whose input reaches the FyRec row sent by "Fy send".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FieldTypesBContainersTest extends AppTestBase {
	private void openLists() {
		// The lists show synchronized contacts, so synchronization has to run before the form is
		// opened.
		open("Synchronize");
		app.menu("Fy lists");
	}

	/** The texts the container's rows show through the child field with this code. */
	private List<String> shown(String container, String child) {
		List<String> out = new ArrayList<>();
		// AppDriver.all walks the container's subtree, and the list follows that walk's order,
		// which the tests compare with an ordered list.
		for (View v : AppDriver.all(app.byDescription(container)))
			if (v instanceof TextView && child.contentEquals(String.valueOf(v.getContentDescription())))
				out.add(((TextView) v).getText().toString());
		return out;
	}

	/** Taps the row of the container that shows this text. */
	private void tapRow(String container, String text) {
		for (View v : AppDriver.all(app.byDescription(container)))
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				View row = v;
				// Climbs from the matching text to the nearest clickable ancestor that is not
				// itself a TextView, because the row, not its label, takes the tap. It assumes
				// such an ancestor exists.
				while (!row.isClickable() || row instanceof TextView)
					row = (View) row.getParent();
				row.performClick();
				app.settle();
				// Only the first row that shows the text is tapped.
				return;
			}
		throw new AssertionError("No row '" + text + "' in " + container);
	}

	private String picked(String code) {
		return ((TextView) app.byDescription(code)).getText().toString();
	}

	@Test
	public void listLayoutHandsThePickedRowToTheNextStep() {
		openLists();
		assertEquals(Arrays.asList("Ana Lima", "Rui Costa"), shown("fy.d.list", "fy.d.list.name"));
		tapRow("fy.d.list", "Rui Costa");
		app.action("Fy picked");
		// The next step shows the code of the picked contact, not the name that was tapped.
		assertEquals("C000000002", picked("fy.e.list"));
	}

	@Test
	public void horizontalListShowsThePickedRowInItsListener() {
		openLists();
		assertEquals(Arrays.asList("Ana Lima", "Rui Costa"), shown("fy.d.hlist", "fy.d.hlist.name"));
		// The listening panel stays empty until a row is picked.
		assertEquals("", picked("fy.d.hpick.name"));
		tapRow("fy.d.hlist", "Ana Lima");
		assertEquals("Ana Lima", picked("fy.d.hpick.name"));
	}

	@Test
	public void listPagerSelectsThePageTurnedTo() {
		openLists();
		assertEquals(Arrays.asList("Ana Lima", "Rui Costa"), shown("fy.d.pager", "fy.d.pager.name"));
		ViewPager pager = null;
		for (View v : AppDriver.all(app.byDescription("fy.d.pager")))
			if (v instanceof ViewPager)
				pager = (ViewPager) v;
		// Two pages means one page per synchronized contact.
		assertEquals(2, pager.getAdapter().getCount());
		// Turning to page 1 selects the second contact, whose code the next step then shows.
		pager.setCurrentItem(1);
		app.settle();
		app.action("Fy picked");
		assertEquals("C000000002", picked("fy.e.pager"));
	}

	@Test
	public void sliderContainerPutsItsFirstFieldAboveThePanel() {
		open("Fy slider");
		TextView top = (TextView) app.byDescription("fy.f.top");
		EditText panel = (EditText) app.byDescription("fy.f.slide");
		assertEquals("Shown above the panel", top.getText().toString());
		// the first field sits in the top area, the second in the sliding panel's scroll view
		List<View> slider = AppDriver.all(app.byDescription("fy.f.form"));
		ScrollView topArea = null;
		ScrollView sliding = null;
		// The first ScrollView met in the walk is taken as the top area, and the last of the rest
		// as the sliding panel, so this depends on the top area coming first in the walk.
		for (View v : slider)
			if (v instanceof ScrollView)
				if (topArea == null)
					topArea = (ScrollView) v;
				else
					sliding = (ScrollView) v;
		assertTrue(AppDriver.all(topArea).contains(top));
		assertTrue(AppDriver.all(sliding).contains(panel));
		panel.setText("panel value");
		app.settle();
		app.action("Fy send");
		Sequence rows = StartApp.server.rows("FyRec");
		assertEquals(1, rows.count());
		// The panel's input is stored under the column "slide".
		assertEquals("panel value", ((Dictionary2) rows.get(0)).get("slide"));
	}
}
