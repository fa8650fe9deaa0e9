package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pelrizo.java.util.Dictionary2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The flow types of com.pelrizo.more.channel.action, each run from the side menu of the logged-in
 * app (the "fa" flows of the stand-in's model). The results show on a form the flow leads to
 * ("fa Result": its field N shows the variable fa.n) or reach the device's database or the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FlowTypesATest extends AppTestBase {

	@Test
	public void blankShowsItsFormWithTheFlowsValues() {
		start();
		app.menu("fa Blank");
		assertTrue(app.texts().toString(), app.texts().contains("Blank form"));
		// the flow's property fa.bv fills the field of that code
		assertEquals("Hello blank", shown("Greeting"));
	}

	@Test
	public void callRunsTheCalledFlowHereOrInItsLayout() {
		start();
		app.menu("fa Call");
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.contains("Called form"));
		assertFalse(texts.toString(), texts.contains("Contact"));

		// with a layout the called flow opens in a modal over the screen, which stays
		app.menu("fa Call modal");
		assertEquals(app.texts().toString(), 2, Collections.frequency(app.texts(), "Called form"));
	}

	@Test
	public void callServerReturnsTheServersRowsOrShowsItsError() {
		start();
		app.menu("fa Call server");
		// the server's FaItem rows whose color is the flow's argument
		String rows = shown("N");
		assertTrue(rows, rows.contains("Apple") && rows.contains("Cherry") && !rows.contains("Banana"));

		app.menu("fa Call server bad");
		assertTrue(app.texts().toString(), waitFor("The flow fa.callbad is not known to the server.").containsAll(List.of("Error", "The flow fa.callbad is not known to the server.")));
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
	public void checklistLaysOutTheTemplateAndStoresTheAnswers() {
		start();
		insert("Checklist", "code", "T1", "order", "1", "lock", "true", "name", "Van check");
		insert("Checklist", "code", "G1", "parent", "T1", "order", "2", "name", "Tyres");
		insert("Checklist", "code", "Q1", "parent", "G1", "order", "3", "type", "0000000001", "name", "Tread depth", "columnId", "1");
		insert("Checklist", "code", "Q2", "parent", "G1", "order", "4", "type", "0000000001", "name", "Pressure", "columnId", "2");

		app.menu("fa Checklist");
		assertTrue(app.texts().toString(), app.texts().contains("Tyres"));
		typeAfter("Tread depth", "4mm");
		typeAfter("Pressure", "2.2");
		app.action("fa Result");

		Dictionary2 answers = row(deviceRows("ChecklistData"), "checklist", "T1");
		assertNotNull(answers);
		assertEquals("4mm", answers.get("value1"));
		assertEquals("2.2", answers.get("value2"));
		assertEquals(answers.get("code"), shown("N"));
	}

	@Test
	public void collectFormReturnsTheTypedValues() {
		start();
		app.menu("fa Collect");
		typeAfter("Item name", "Kiwi");
		typeAfter("Item color", "green");
		app.action("fa Record");
		assertEquals("Kiwi", shown("Name of item"));
		assertEquals("green", shown("Color of item"));
	}

	@Test
	public void countCountsTheRowsOfItsFilter() {
		start();
		insertItems();
		app.menu("fa Count");
		assertEquals("2", shown("N"));
	}

	@Test
	public void createStoresTheFormAsANewRow() {
		start();
		app.menu("fa Create");
		typeAfter("Item name", "Lime");
		typeAfter("Item color", "green");
		app.action("fa Result");

		Dictionary2 created = row(deviceRows("FaItem"), "name", "Lime");
		assertNotNull(created);
		assertEquals("green", created.get("color"));
		assertEquals(created.get("code"), shown("N"));
	}

	@Test
	public void decisionJumpsToTheMatchingCaseOrTheDefault() {
		start();
		app.menu("fa Decide yes");
		assertTrue(app.texts().toString(), app.texts().contains("Yes branch"));
		app.menu("fa Decide other");
		assertTrue(app.texts().toString(), app.texts().contains("No branch"));
		assertFalse(app.texts().contains("Yes branch"));
	}

	@Test
	public void readShowsTheRowOfItsFilterOrAnError() {
		start();
		insertItems();
		app.menu("fa Read");
		assertEquals("Banana", shown("Name of item"));
		assertEquals("yellow", shown("Color of item"));

		app.menu("fa Read none");
		assertTrue(app.texts().toString(), waitFor("Select an attachment.").containsAll(List.of("Error", "Select an attachment.")));
	}

	@Test
	public void retrieveArrayListsTheColumnsDistinctValues() {
		start();
		insertItems();
		app.menu("fa Distinct colors");
		assertEquals("[red, yellow]", shown("N"));
	}

	@Test
	public void searchFiltersTheListByTheTypedText() {
		start();
		insertItems();
		// the list leaves out the colour its filter's formula gives
		insert("FaItem", "code", "I04", "name", "Mango", "color", "green");
		app.menu("fa Search");
		assertTrue(app.texts().toString(), app.texts().contains("Apple"));
		// the search field's fields filter the list, from its inline search bar
		typeAfter("Items", "an");
		for (int i = 0; i < 5 && app.texts().contains("Apple"); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			app.settle();
		}
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.contains("Banana"));
		assertFalse(texts.toString(), texts.contains("Apple") || texts.contains("Cherry") || texts.contains("Mango"));
	}
}
