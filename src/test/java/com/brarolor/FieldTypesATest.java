/*
 * Robolectric tests that open a form through AppTestBase, act on one field type the way a user
 * would, then check the value that reaches the server's FxItem rows or the screen that a field's
 * action opens. Every test keeps the same order: it opens the flow, finds the view by its content
 * description or shown text, acts on it, and calls app.settle so pending UI work runs before
 * anything is sent or read. The send helper asserts exactly one row, so each test must leave a
 * single FxItem on the server.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Field types of list A on the "Fx fields A" form (a create flow of FxItem): each is shown, takes
 * its input, and its value reaches the row that the next step ("Fx send", a sync flow) sends to the
 * server, or the flow its action opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class FieldTypesATest extends AppTestBase {

	/** Runs the next step, which sends the new FxItem row to the server, and returns that row. */
	Dictionary2 send() {
		// The test has already settled its input, so the row read back holds the form's state at
		// this point.
		app.action("Fx send");
		Sequence rows = StartApp.server.rows("FxItem");
		// A second run of the action, or rows left from elsewhere, fails here instead of silently
		// reading the wrong row.
		assertEquals(1, rows.count());
		return (Dictionary2) rows.get(0);
	}

	/** The text view (an editor, say) that field code shows. */
	TextView text(String code) {
		// Matches on content description. String.valueOf turns a missing description into the text
		// "null", so views without one never match, and the first match in app.views order wins.
		for (View v : app.views())
			if (v instanceof TextView && code.contentEquals(String.valueOf(v.getContentDescription())))
				return (TextView) v;
		// The failure lists the visible texts so a wrong code is easy to spot.
		throw new AssertionError("No text view for " + code + " in " + app.texts());
	}

	@Test
	public void checkboxTapSendsTrue() {
		open("Fx fields A");
		View box = app.byDescription("fx.a.check");
		// The box must be visible before the click is taken as user input.
		assertTrue(box.isShown());
		box.performClick();
		app.settle();
		// String.valueOf compares the stored value through its text, whether the row holds a
		// Boolean or a String.
		assertEquals("true", String.valueOf(send().get("fxcheck")));
	}

	@Test
	public void booleanSpinnerChoiceSendsOne() {
		open("Fx fields A");
		Spinner spinner = (Spinner) app.byDescription("fx.a.c01");
		// The spinner starts on "None", so "Yes" has to be picked explicitly.
		assertEquals("None", String.valueOf(spinner.getSelectedItem()));
		// Finds "Yes" by its item text rather than its position. If there is no such item, the
		// selection stays on "None" and the check below fails.
		for (int i = 0; i < spinner.getCount(); i++)
			if ("Yes".equals(String.valueOf(spinner.getItemAtPosition(i))))
				spinner.setSelection(i);
		app.settle();
		// The spinner's "Yes" is sent as "1", while the checkbox sends "true".
		assertEquals("1", String.valueOf(send().get("fxbool")));
	}

	@Test
	public void booleanButtonTogglesValue() {
		open("Fx fields A");
		app.tap("Fx toggle");
		// A single tap is enough to make the sent value true.
		assertEquals("true", String.valueOf(send().get("fxtoggle")));
	}

	@Test
	public void annotatedValueSendsInnerInput() {
		open("Fx fields A");
		// The code fx.a.ann names the annotated field's inner editor, and its text is sent
		// unchanged under fxann.
		text("fx.a.ann").setText("a note");
		app.settle();
		assertEquals("a note", send().get("fxann"));
	}

	@Test
	public void actionLabelShowsFlowValue() {
		open("Fx fields A");
		// No input is given, so the label shows only the value that its flow supplies.
		assertEquals("Label text", text("fx.a.albl").getText().toString());
	}

	@Test
	public void actionOpensFlowWithItsValue() {
		open("Fx fields A");
		app.tap("Fx action");
		assertTrue(app.texts().contains("Fx shown"));
		// The opened flow shows the value "picked" that the action handed on, in its fx.got view.
		assertEquals("picked", text("fx.got").getText().toString());
	}

	@Test
	public void buttonRunsItsFlowWithTheFormValues() {
		open("Fx fields A");
		text("fx.a.text").setText("from button");
		app.settle();
		// This button's flow sends the row itself. The server is therefore read directly, rather
		// than through send, which would run a further action.
		app.tap("Fx button");
		Sequence rows = StartApp.server.rows("FxItem");
		assertEquals(1, rows.count());
		assertEquals("from button", ((Dictionary2) rows.get(0)).get("fxtext"));
	}

	/** Types into a container's child editor; the container shows it and passes its value on. */
	void typeInto(String code, String value) {
		TextView editor = text(code);
		// The isShown check proves that the container made its child visible. The settle after
		// setText lets the value reach the form before it is sent.
		assertTrue(code + " shown", editor.isShown());
		editor.setText(value);
		app.settle();
	}

	@Test
	public void baseContainerShowsChildWithoutHeader() {
		open("Fx containers");
		// A base container draws no header, so its title text must be absent.
		assertFalse(app.texts().contains("Box c132"));
		typeInto("fx.b.c132.t", "base child");
		assertEquals("base child", send().get("fxt132"));
	}

	@Test
	public void verticalGroupShowsHeaderAndChild() {
		open("Fx containers");
		// A vertical group draws its title as a header above its child.
		assertTrue(app.texts().contains("Box c133"));
		typeInto("fx.b.c133.t", "group child");
		assertEquals("group child", send().get("fxt133"));
	}

	@Test
	public void pagedContainerShowsChildAsPage() {
		open("Fx containers");
		android.support.v4.view.ViewPager pager = null;
		// Keeps the last shown ViewPager found. If none is shown, pager stays null and the count
		// check throws.
		for (View v : app.views())
			if (v instanceof android.support.v4.view.ViewPager && v.isShown())
				pager = (android.support.v4.view.ViewPager) v;
		// One page here means the container's single child became its only page.
		assertEquals(1, pager.getAdapter().getCount());
		typeInto("fx.b.pg.t", "page child");
		assertEquals("page child", send().get("fxtpg"));
	}

	@Test
	public void floatAndStackedRowsPutTheirChildInARow() {
		open("Fx containers");
		typeInto("fx.b.flt.t", "row child");
		typeInto("fx.b.stk.t", "stacked child");
		// RowsLayout and StackedRowsLayout put each child's view in a horizontal row of their own
		for (String code : new String[] { "fx.b.flt", "fx.b.stk" }) {
			// The editor's grandparent is the row: the editor sits in the field's own view, which
			// sits in the horizontal LinearLayout.
			android.widget.LinearLayout row = (android.widget.LinearLayout) text(code + ".t").getParent().getParent();
			assertEquals(android.widget.LinearLayout.HORIZONTAL, row.getOrientation());
			// Reference equality proves that the row hangs directly off the container view with
			// this code.
			assertTrue(code, row.getParent() == app.byDescription(code));
		}
		Dictionary2 row = send();
		// The float container's child is sent under fxt138, not under a name built from its code.
		assertEquals("row child", row.get("fxt138"));
		assertEquals("stacked child", row.get("fxtstk"));
	}

	@Test
	public void drawerOpensOnHeaderTap() {
		open("Fx containers");
		// The drawer's content stays hidden until its "Box drw" header is tapped, and typeInto
		// then asserts that the editor is shown.
		assertFalse(app.texts().contains("In drw"));
		app.tap("Box drw");
		typeInto("fx.b.drw.t", "drawer child");
		assertEquals("drawer child", send().get("fxtdrw"));
	}

	@Test
	public void tabbedContainerGivesGridItsOwnTab() {
		open("Fx tabbed");
		// the root container: its plain fields on the first tab, the grid on a tab of its own
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("FX E", "GRID TAB")));
		assertFalse(app.texts().contains("Grid tab"));
		typeInto("fx.e.t", "tab child");
		app.tap("GRID TAB");
		assertTrue(app.texts().contains("Grid tab"));
		// After switching, the first tab's "In tab" text is no longer visible.
		assertFalse(app.texts().contains("In tab"));
		// The value typed on the first tab is still sent after leaving that tab.
		assertEquals("tab child", send().get("fxttab"));
	}

	@Test
	public void customTabHostSwitchesTabs() {
		open("Fx containers");
		assertTrue(app.texts().contains("Tab one"));
		// At first only tab one's content is visible.
		assertFalse(app.texts().contains("In tab two"));
		typeInto("fx.b.ctab.t", "first tab");
		app.tap("Tab two");
		typeInto("fx.b.ctab.t2", "second tab");
		Dictionary2 row = send();
		// Both tabs' values reach the same row, so the first tab keeps its input while hidden.
		assertEquals("first tab", row.get("fxtctab"));
		assertEquals("second tab", row.get("fxtctab2"));
	}

	@Test
	public void accordionExpandsTappedSection() {
		open("Fx accordion");
		assertTrue(app.texts().contains("First"));
		assertFalse(app.texts().contains("Second"));
		typeInto("fx.c.s1.t", "one");
		app.tap("Part two");
		// Only one section is open at a time: opening "Part two" hides the first.
		assertFalse(app.texts().contains("First"));
		typeInto("fx.c.s2.t", "two");
		Dictionary2 row = send();
		// The collapsed section's value is still sent.
		assertEquals("one", row.get("fxtacc"));
		assertEquals("two", row.get("fxtacc2"));
	}

	@Test
	public void sectionGroupShowsSections() {
		open("Fx sections");
		assertTrue(app.texts().contains("Section one"));
		// Unlike the accordion, both sections are visible at once.
		assertTrue(app.texts().contains("Section two"));
		typeInto("fx.d.s1.t", "sec one");
		typeInto("fx.d.s2.t", "sec two");
		Dictionary2 row = send();
		assertEquals("sec one", row.get("fxtsec"));
		assertEquals("sec two", row.get("fxtsec2"));
	}

	@Test
	public void aggregateShowsFirstChildOnTopOfTheRest() {
		open("Fx aggregate");
		// the first child sits in the collapsed area, the others in the list below it
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Summary", "Detail")));
		typeInto("fx.g.t1", "sum");
		// The second child is set directly, without the isShown check that typeInto makes.
		TextView detail = text("fx.g.t2");
		detail.setText("more");
		app.settle();
		Dictionary2 row = send();
		assertEquals("sum", row.get("fxtagg1"));
		assertEquals("more", row.get("fxtagg2"));
	}
}
