package com.pelrizo.more.channel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;

import org.junit.Test;

/** The rules under the decision and URL flow types. */
public class FlowTypesTest {

	@Test
	public void decisionComparisons() {
		// Numbers compare as numbers ("10" > "9"), other text as text.
		assertTrue(DecisionAction.compareValues("greater", "10", "9"));
		// Neither is a number, so "apple" sorts before "banana" as text.
		assertTrue(DecisionAction.compareValues("less", "apple", "banana"));
		// A date input against a date written in the model.
		DateTime day = DateTime.parse("2026-01-02 03:04:05");
		assertTrue(DecisionAction.compareValues("equal", day, "2026-01-02 03:04:05"));
		assertTrue(DecisionAction.compareValues("greater", day, "2025-12-31 00:00:00"));
		assertTrue(DecisionAction.compareValues("equal", Boolean.TRUE, "true"));
		assertTrue(DecisionAction.compareValues("in", new ArrayList(new Object[] { "a", "b" }), "b"));
		// "in" takes either a list input that holds the value, or a text input against a quoted,
		// comma-separated model value.
		assertTrue(DecisionAction.compareValues("in", "a", "'a','b'"));
		assertTrue(DecisionAction.compareValues("isempty", "", null));
		// An empty string counts as empty, but a null input gives false.
		assertFalse(DecisionAction.compareValues("isempty", null, null));
		assertFalse(DecisionAction.compareValues("equal", null, "x"));
		// An operator name that compareValues does not know gives false, not an error.
		assertFalse(DecisionAction.compareValues("unknown", "a", "a"));
		// An empty input or a value that is not text compares false, without an error.
		assertFalse(DecisionAction.compareValues("greater", null, "b"));
		assertFalse(DecisionAction.compareValues("less", Boolean.TRUE, "b"));
		assertFalse(DecisionAction.compareValues("startswith", null, "a"));
	}

	@Test
	public void urlParserTellsMoreUrlsFromOthers() {
		assertEquals("E/F", new UrlParser("more://E/F").getPath());
		UrlParser web = new UrlParser("https://example.org/?a=1");
		assertFalse(web.isValid());
		// The external URL is the full text unchanged, query included.
		assertEquals("https://example.org/?a=1", web.getExternalUrl());
	}
}
