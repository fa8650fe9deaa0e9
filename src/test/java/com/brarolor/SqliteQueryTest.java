/*
 * fillTable runs before the test: it takes the session database from an EntityStore, fails at once
 * unless that is the SQLite implementation, and inserts five rows of one type into the setting
 * table. names runs a QueryRules through db.select and joins the name column with commas, so each
 * assertion compares the matched rows and their order. rules() is the base of nearly every query:
 * only this test's type, ascending by order, which makes the expected lists follow orders 1 to 5.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.query.AbstractDatabase;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.sqlite.SqliteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SQL that AbstractSqlDialect builds from QueryRules, run by the app's own SQLite connection
 * (the user database the started app opens): rows are written through bound parameters into the
 * built-in "setting" table and read back with filters of each comparison, AND/OR groups, order
 * and paging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SqliteQueryTest {
	/**
	 * Every query filters on this type, so other rows of the shared setting table never match.
	 */
	private static final String TYPE = "st.q";
	private EntityStore store;
	private AbstractDatabase db;

	@Before
	public void fillTable() {
		// The cast picks the getInstance overload that takes a UserSession.
		store = new EntityStore(ModelStore.getInstance((UserSession) null));
		db = store.selectSession(true);
		assertEquals(SqliteDatabase.class, db.getClass());
		Sequence rows = new ArrayList();
		// The apostrophe in O'Brien checks that values reach SQLite as bound parameters rather
		// than spliced text.
		rows.add(row("alpha", "O'Brien", "1"));
		rows.add(row("beta", "plain text", "2"));
		// The one null value, for the IS NULL and NOT LIKE cases below.
		rows.add(row("gamma", null, "3"));
		rows.add(row("delta", "another plain", "4"));
		// alphabet shares the prefix alph with alpha, so STARTS_WITH must match both.
		rows.add(row("alphabet", "x", "5"));
		db.insertList("setting", rows, store);
	}

	private static Dictionary2 row(String name, String value, String order) {
		Dictionary2 row = new Hashtable();
		row.put("type", TYPE);
		row.put("name", name);
		row.put("value", value);
		// Orders are single digits held as text, so a comparison gives the same answer whether
		// SQLite treats them as text or numbers.
		row.put("order", order);
		row.put("state", "1");
		row.put("oversion", "0");
		row.put("lversion", "1");
		return row;
	}

	private static QueryRules rules() {
		QueryRules rules = new QueryRules();
		rules.addEqual("type", TYPE);
		rules.addOrderAscending("order");
		return rules;
	}

	private String names(QueryRules rules) {
		Sequence rows = db.select("setting", rules, store);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < rows.count(); i++)
			names.append(i == 0 ? "" : ",").append(((Dictionary2) rows.get(i)).get("name"));
		return names.toString();
	}

	@Test
	public void comparisonsGroupsOrderAndPaging() {
		QueryRules range = rules();
		range.add("order", ComparisonType.GREATER_OR_EQUAL, "2");
		range.add("order", ComparisonType.LESS, "5");
		// Orders 2 to 4 satisfy 2 <= order < 5.
		assertEquals("beta,gamma,delta", names(range));

		QueryRules quoted = rules();
		quoted.addEqual("value", "O'Brien");
		assertEquals("alpha", names(quoted));

		QueryRules isNull = rules();
		isNull.addEqual("value", null);
		// Equality with null is expected to match only the null value, as an IS NULL test would.
		assertEquals("gamma", names(isNull));
		QueryRules notNull = rules();
		notNull.add("value", ComparisonType.NOT_EQUAL, null);
		notNull.add("order", ComparisonType.GREATER, "1");
		notNull.add("order", ComparisonType.LESS_OR_EQUAL, "4");
		// Orders 2 to 4 pass the range; gamma (order 3) drops out for its null value.
		assertEquals("beta,delta", names(notNull));

		// type = 'st.q' AND (name LIKE 'alph%' OR value LIKE '%plain%')
		QueryRules either = rules();
		FilterList or = new FilterList(1);
		or.add("name", ComparisonType.STARTS_WITH, "alph");
		or.add("value", ComparisonType.CONTAINS, "plain");
		either.add(or);
		// alpha and alphabet match on name, beta and delta on value; gamma's null value fails both
		// sides of the OR.
		assertEquals("alpha,beta,delta,alphabet", names(either));
		assertEquals(4, db.countRows("setting", either, store));

		QueryRules in = rules();
		// zeta has no row and simply matches nothing.
		in.add("name", ComparisonType.IN, new ArrayList(new Object[] { "beta", "delta", "zeta" }));
		assertEquals("beta,delta", names(in));
		QueryRules notIn = rules();
		notIn.add("name", ComparisonType.NOT_IN, new ArrayList(new Object[] { "alpha", "alphabet" }));
		assertEquals("beta,gamma,delta", names(notIn));

		// a NULL value is neither like nor unlike
		QueryRules notContains = rules();
		notContains.add("value", ComparisonType.NOT_CONTAINS, "plain");
		// beta and delta contain plain and gamma's NULL fails NOT LIKE too, leaving orders 1 and
		// 5.
		assertEquals("alpha,alphabet", names(notContains));
		QueryRules endsWith = rules();
		endsWith.add("name", ComparisonType.ENDS_WITH, "a");
		endsWith.add("value", ComparisonType.CONTAINS_WORDS, "another plain");
		// All of alpha, beta, gamma and delta end in a, but only delta's value holds the words
		// another plain.
		assertEquals("delta", names(endsWith));

		// the second page of two, highest order first
		QueryRules page = new QueryRules();
		page.addEqual("type", TYPE);
		page.addOrderField("order", 1);
		page.setRange(2, 2);
		// Descending, the rows run alphabet, delta, gamma, beta, alpha; the expected page is the
		// third and fourth of them.
		assertEquals("gamma,beta", names(page));

		// an update and a delete take their rules the same way
		QueryRules beta = rules();
		beta.addEqual("name", "beta");
		Dictionary2 change = new Hashtable();
		change.put("value", "it's changed");
		db.updateRow("setting", change, beta, store);
		QueryRules changed = rules();
		changed.addEqual("value", "it's changed");
		assertEquals("beta", names(changed));
		// Beta's value no longer holds plain after the update, so the either rules now delete
		// alpha, delta and alphabet only.
		db.deleteRows("setting", either, store);
		assertEquals("beta,gamma", names(rules()));
	}
}
