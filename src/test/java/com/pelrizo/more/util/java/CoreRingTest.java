/*
 * Tests core classes directly, without an app: a Serializer and Deserializer round trip of one row
 * through several chunks, and QueryRules built from a property table, where a q.rules expression
 * takes the place of the numbered q.field/q.type/q.value entries and (VAR name) reads its value
 * from another key of the same table.
 */
package com.pelrizo.more.util.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;

import org.junit.Test;

/** Rules of the core classes that the app's model and settings here never reach. */
public class CoreRingTest {

	/** A packet cut into chunks (encoder.maxsize) joins back whole. */
	@Test
	public void chunkedPacketJoinsBackWhole() {
		Dictionary2 flow = new Hashtable();
		// The value holds a bar and a line break, which must come through the chunking unchanged.
		flow.put("code", "F|1\nx");
		Sequence rows = new ArrayList();
		rows.add(flow);
		// With 8 as the second argument the packet is expected to come out in more than one chunk,
		// which n > 1 checks.
		Serializer chunks = new Serializer(rows, 8, true);
		Deserializer joined = new Deserializer();
		int n = 0;
		// do-while encodes at least one chunk even when the whole packet would fit.
		do {
			joined.append(chunks.encode());
			n++;
		} while (chunks.hasMore());
		assertFalse(joined.hasMore());
		assertTrue(n > 1);
		assertEquals("F|1\nx", ((Dictionary2) ((Sequence) joined.getResult()).get(0)).get("code"));
	}

	/** A "rules" property's expression replaces the filters of the numbered entries. */
	@Test
	public void rulesPropertyReplacesTheNumberedFilters() {
		Dictionary2 props = new Hashtable();
		props.put("q.field.0", "name");
		props.put("q.type.0", "=");
		props.put("q.value.0", "Ann");
		// Ann from the numbered entry is expected to vanish: the first filter holds Ann Lee, and
		// the second holds A1 read from the codes key.
		props.put("q.rules", "(OR (= name 'Ann Lee') (in code (VAR codes)))");
		props.put("codes", "A1");
		FilterList or = new QueryRules("q", props).getFilters();
		assertEquals("OR", or.getType());
		assertEquals("Ann Lee", ((ColumnRule) or.get(0)).getValue());
		assertEquals("A1", ((ColumnRule) or.get(1)).getValue());
	}

	/** A filter after a variable's value stays in the list, and an order after the filters applies. */
	@Test
	public void rulesKeepTheTermsAfterAVariable() {
		Dictionary2 props = new Hashtable();
		// Two top-level terms: the AND group, whose second filter follows the VAR, and an ORDER
		// with one ascending field.
		props.put("q.rules", "(AND (= name (VAR who)) (= code 'A1')) (ORDER (ASC name))");
		props.put("who", "Ann");
		QueryRules rules = new QueryRules("q", props);
		assertEquals(2, rules.getFilters().count());
		assertEquals("A1", ((ColumnRule) rules.getFilters().get(1)).getValue());
		assertEquals(1, rules.getOrders().getCount());
	}
}
