/*
 * Exercises reference fields through the app's UI. On "Rf ref", the reference popup's Clear button
 * empties both the reference and a field linked to it, and the popup's switch button toggles which
 * entity is listed. On "Rf types", a picked site drives a virtual reference, a virtual link and
 * the containers, and sent() checks the row that "Rf send" stores on the server. pickSite runs
 * start() itself, so the tests that use it skip their own start().
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reference field's popup on "Rf ref" (model rows rf.r.*): its Clear button also clears the
 * field that listens for it, and its All/Specific button switches the listed entity. Field types of
 * "Rf types" (rf.g.*), over the RfSite rows "Rf load" brings: a complex reference, the virtual
 * reference and virtual link that follow it, and two containers; their values reach the RfRec row
 * sent by "Rf send".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FieldTypesGTest extends AppTestBase {

	String value(String code) {
		return ((TextView) app.byDescription(code)).getText().toString();
	}

	void openRef(String code) {
		// The settle() after the click lets the popup finish opening before the test reads its
		// texts or chooses from it.
		app.byDescription(code).performClick();
		app.settle();
	}

	/** The RfRec row that "Rf send" sent. */
	Dictionary2 sent() {
		// The check expects exactly one RfRec row on the server, so a test can call sent() only
		// once.
		app.action("Rf send");
		Sequence rows = StartApp.server.rows("RfRec");
		assertEquals(1, rows.count());
		return (Dictionary2) rows.get(0);
	}

	@Test
	public void clearingAReferenceClearsTheFieldThatClearsWithIt() {
		start();
		app.menu("Synchronize");
		app.menu("Rf ref");
		typeAfter("Rf note", "call back");
		openRef("rf.r.contact");
		app.choose("Rui Costa");
		// a pick does not clear the note, only the Clear button does
		assertEquals("call back", value("rf.r.note"));
		openRef("rf.r.contact");
		app.tap("Clear");
		// Clear empties both the reference and the field linked to it; a plain pick earlier left
		// the note untouched.
		assertEquals("", value("rf.r.contact"));
		assertEquals("", value("rf.r.note"));
	}

	@Test
	public void entitySwitchListsTheOtherEntityAndRelabelsItsButton() {
		start();
		app.menu("Synchronize");
		app.menu("Rf load");
		app.menu("Rf ref");
		openRef("rf.r.pick");
		// The switch button always names the other choice: "Specific" while the first entity is
		// listed, and "All" while the other is listed, so each tap both changes the list and
		// relabels the button.
		assertTrue(app.texts().toString(), app.texts().contains("Ana Lima") && app.texts().contains("Specific"));
		app.tap("Specific");
		assertTrue(app.texts().toString(), app.texts().contains("Harbour") && app.texts().contains("All"));
		assertFalse(app.texts().contains("Ana Lima"));
		app.tap("All");
		assertTrue(app.texts().toString(), app.texts().contains("Ana Lima") && app.texts().contains("Specific"));
	}

	/** Opens "Rf types" and picks the site in its complex reference. */
	void pickSite(String site) {
		// This opens its own session, so tests that call pickSite must not call start() before it.
		start();
		app.menu("Rf load");
		app.menu("Rf types");
		openRef("rf.g.site");
		app.choose(site);
	}

	@Test
	public void complexReferencePicksARow() {
		pickSite("Castle");
		assertEquals("Castle", value("rf.g.site"));
		// The field shows the picked row's name, while the sent row holds that row's code.
		assertEquals("R000000002", sent().get("site"));
	}

	@Test
	public void virtualReferenceShowsTheAttributeOfThePickedRow() {
		pickSite("Castle");
		assertEquals("Guimaraes", value("rf.g.town"));
		assertEquals("Guimaraes", sent().get("town"));
	}

	@Test
	public void virtualLinkLoadsThePageOfThePickedRow() {
		pickSite("Harbour");
		WebView page = (WebView) app.byDescription("rf.g.page");
		// The link's WebView loads the URL stored with the picked row, and the same URL is sent in
		// the row's page column.
		assertEquals("https://harbour.example/", shadowOf(page).getLastLoadedUrl());
		assertEquals("https://harbour.example/", sent().get("page"));
	}

	/** Whether the container of this code holds the editor of the child code. */
	boolean holds(String container, String child) {
		// The walk climbs from the child's editor through its parents until it reaches the
		// container or runs out of View parents; it returns true only when the container is an
		// ancestor (or the editor itself) and the editor is an EditText.
		View editor = app.byDescription(child);
		for (View v = editor; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v == app.byDescription(container))
				return editor instanceof EditText;
		return false;
	}

	@Test
	public void derivedContainerHoldsItsFieldsInput() {
		open("Rf types");
		assertTrue(holds("rf.g.box", "rf.g.kind"));
		typeAfter("Rf kind", "stone");
		assertEquals("stone", sent().get("kind"));
	}

	@Test
	public void positionContainerHoldsItsFieldsInput() {
		open("Rf types");
		// The container holding the editor is checked first; typing then shows that the input
		// inside it still reaches the sent row.
		assertTrue(holds("rf.g.pos", "rf.g.spot"));
		typeAfter("Rf spot", "north");
		assertEquals("north", sent().get("spot"));
	}
}
