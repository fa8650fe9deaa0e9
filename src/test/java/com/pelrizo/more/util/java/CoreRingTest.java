package com.pelrizo.more.util.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;

import org.junit.Test;

public class CoreRingTest {

	/** The postfix literal form of the built-in key indexes, as smart ModelStore holds it. */
	@Test
	public void modelLiteralsParseAndModelRoundTrips() {
		Sequence indexes = (Sequence) Deserializer.deserialize(
				"|1state|1oversion|1code|L3|1state|1oversion|1lversion|L3|1state|1id|L2|1code|L1|L4");
		// A list takes its values off the stack: the value written last comes first.
		assertEquals(4, indexes.count());
		assertEquals("code", ((Sequence) indexes.get(0)).get(0));
		assertEquals("state", ((Sequence) indexes.get(1)).get(1));
		assertEquals("lversion", ((Sequence) indexes.get(2)).get(0));

		Dictionary2 flow = new Hashtable();
		flow.put("code", "F|1\nx");
		flow.put("control", 9);
		flow.put("when", DateTime.parse("2026-01-02 03:04:05"));
		flow.put("none", (Object) null);
		Sequence rows = new ArrayList();
		rows.add(flow);
		Dictionary2 model = new Hashtable();
		model.put("Flow", new TableData(rows, false));
		model.put("names", new ArrayList(new Object[] { "a", 2L, 1.5, true }));

		Dictionary2 back = (Dictionary2) Deserializer.deserialize(Serializer.serialize(model));
		Dictionary2 row = (Dictionary2) ((TableData) back.get("Flow")).get(0);
		assertEquals("F|1\nx", row.get("code"));
		assertEquals(9, row.get("control"));
		assertEquals(DateTime.parse("2026-01-02 03:04:05"), row.get("when"));
		assertTrue(row.contains("none"));
		assertEquals(model.get("names"), back.get("names"));

		// A packet cut into chunks joins back whole, compressed or not.
		Serializer chunks = new Serializer(rows, 8, true);
		Deserializer joined = new Deserializer();
		int n = 0;
		do {
			joined.append(chunks.encode());
			n++;
		} while (chunks.hasMore());
		assertFalse(joined.hasMore());
		assertTrue(n > 1);
		assertEquals("F|1\nx", ((Dictionary2) ((Sequence) joined.getResult()).get(0)).get("code"));
	}

	@Test
	public void queryRulesFromPropertiesEncodeAndParseBack() {
		Dictionary2 props = new Hashtable();
		props.put("q.field.0", "name");
		props.put("q.type.0", "=");
		props.put("q.value.0", "Ann");
		props.put("q.field.1", "age");
		props.put("q.type.1", ">");
		props.put("q.value.1", "30");
		props.put("q.field.2", "code");
		props.put("q.type.2", "ORDER");
		props.put("q.value.2", "desc");
		props.put("q.readAttributes", "name;age");
		props.put("q.count", "5");
		props.put("q.rules", "(OR (= name 'Ann Lee') (in code (VAR codes)))");
		props.put("codes", "A1");
		QueryRules rules = new QueryRules("q", props);

		// A top-level list in "rules" replaces the filters of the numbered entries.
		FilterList or = rules.getFilters();
		assertEquals("OR", or.getType());
		assertEquals("Ann Lee", ((ColumnRule) or.get(0)).getValue());
		assertEquals("A1", ((ColumnRule) or.get(1)).getValue());

		rules.getFilters().remove("code", ComparisonType.IN);
		QueryRules back = QueryRules.parse(rules.encode());
		assertEquals(5, back.getCount());
		assertEquals("age", back.getFields().get(1));
		ColumnRule name = (ColumnRule) back.getFilters().get(0);
		assertTrue(name.getComparisonType() == ComparisonType.EQUAL);
		assertEquals("Ann Lee", name.getValue());
		assertEquals(1, back.getOrders().get(0).getDirection());
	}

	@Test
	public void dateTimeParsesAndFormats() {
		DateTime dt = DateTime.parse("2026-12-14 23:05:09");
		assertEquals("14/12/2026 23:05", dt.toString("dd/MM/yyyy HH:mm"));
		assertEquals(dt, DateTime.parse("14/12/2026 23:05:09"));
		assertEquals("2026-12-15 00:05:09", dt.addHours(1).toString());
		assertNull(DateTime.parse("no date"));
	}

	@Test
	public void settingReadBack() {
		Settings.values = new Hashtable();
		Settings.styleValues = new Hashtable();
		Settings.missingKeys = new Hashtable();
		Settings.instance = new Settings() {
			@Override
			protected Object fetchValue(String key) {
				return "sync.server".equals(key) ? "http://127.0.0.1:1/" : null;
			}
		};
		Settings.setValue("Log.Level", "3");
		Settings.setValue("style.*button.color", "#ff0000");
		assertEquals(3, Settings.getInt("log.level", 0));
		assertEquals("http://127.0.0.1:1/", Settings.getString3("sync.server"));
		assertEquals("x", Settings.getString4("missing", "x"));
		assertEquals("#ff0000", Settings.getStyle("button").get("style.color"));
	}
}
