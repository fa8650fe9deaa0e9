/*
 * Checks the app's local storage directly through ModelStore, EntityStore and DatabaseChannel
 * rather than through screens. builtInTables creates the databases with no session and checks
 * which built-in tables sit in the user database and which in the static one. storeAfterLogin logs
 * in, then walks through the stored model, an entity row's codes, versions and delete marking, the
 * autocounter block, and an entity kept in the static database. Its steps build on each other:
 * later assertions compare codes from earlier inserts, and the server is stopped partway so later
 * reads can only use local data.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.DatabaseChannel;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.query.AbstractDatabase;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.sqlite.SqliteConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The local store of the started app (channel.database, channel.smart): the built-in tables, the
 * model kept as a setting row, an entity row's life, the autocounter's codes and the static
 * database of entities with control bit 64.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class LocalStoreTest {
	/** createDatabase builds the built-in tables, "setting" in the user database and the rest in the static one. */
	@Test
	public void builtInTables() {
		// The store is taken with a null session, and createDatabase must still succeed with it.
		ModelStore startUp = ModelStore.getInstance((UserSession) null);
		assertTrue(startUp.createDatabase());
		EntityStore store = new EntityStore(ModelStore.getInstance((UserSession) null));
		// selectSession(true) gives the user database and selectSession(false) the static one.
		// They must be different objects for the split checked below to mean anything.
		AbstractDatabase user = store.selectSession(true);
		AbstractDatabase statics = store.selectSession(false);
		assertNotSame(user, statics);

		assertTrue(user.tableExists("setting", store));
		assertFalse(statics.tableExists("setting", store));
		// Each of these tables exists only in the static database, never in the user one.
		for (String table : new String[] { "staticSetting", "attachment", "document", "autocounter", "uiResourceDefinition" }) {
			assertTrue(table, statics.tableExists(table, store));
			assertFalse(table, user.tableExists(table, store));
		}
		// getTableInfo is called through the SqliteConnection type, and its keys are column names.
		Dictionary2 columns = ((SqliteConnection) user).getTableInfo("setting");
		for (String column : new String[] { "id", "code", "name", "state", "oversion", "lversion", "order", "type", "value", "binaryData" })
			assertTrue(column, columns.contains(column));
		assertTrue(((SqliteConnection) statics).getTableInfo("autocounter").contains("nextValue"));

		// the tables take rows at once
		Dictionary2 setting = new Hashtable();
		setting.put("type", "st.t");
		setting.put("name", "st.one");
		// The row is inserted with no code or id. A non-null result and one match by name show the
		// table takes rows right after it is created.
		assertNotNull(store.insert("setting", setting));
		assertEquals(1, store.findByField("setting", "name", "st.one", -1).count());
	}

	/** After login: the model row, an entity row's life, the autocounter and the static database. */
	@Test
	public void storeAfterLogin() {
		// This class has no base class, so it builds the driver and logs in itself.
		AppDriver app = new AppDriver();
		app.login("demo", "demo123");
		MainKernel kernel = ((ChannelApplication) RuntimeEnvironment.getApplication()).getChannelInstance();
		UserSession session = kernel.getSession();
		// The kernel's menu is the session's ModelStore, kept here to compare with the reread one.
		ModelStore model = (ModelStore) kernel.getMenu();
		EntityStore store = new EntityStore(model);
		// DatabaseChannel hands out codes, raises versions and hides rows marked deleted.
		// EntityStore, used for the raw checks, shows rows as they are stored.
		DatabaseChannel data = new DatabaseChannel(kernel.getMainForm());

		// the model the server sent is kept as one setting row and read back from it alone, with
		// the server gone
		QueryRules modelRow = new QueryRules();
		modelRow.addEqual("type", "model");
		modelRow.addEqual("name", "model");
		Sequence rows = store.findWhere("setting", modelRow);
		assertEquals(1, rows.count());
		// binaryData holds the model's bytes and must not be empty.
		assertTrue(((byte[]) ((Dictionary2) rows.get(0)).get("binaryData")).length > 0);
		StartApp.server.stop();
		// Clearing the cache makes getInstance build a new store. With the server stopped, it can
		// only read the setting row.
		ModelStore.clearModelCache();
		ModelStore reread = ModelStore.getInstance(session);
		assertNotSame(model, reread);
		// Finding contact.new's name and st.cat shows the reread model holds the same nodes as
		// before.
		assertEquals("New contact", reread.findNode("F", "contact.new").data.get("name"));
		assertNotNull(reread.findNode("E", "st.cat"));

		// a row is created with a new code, found, updated, and deleted: physically while the
		// server has never seen it, only marked once it has
		Dictionary2 ann = new Hashtable();
		ann.put("name", "st.Ann");
		ann.put("phone", "111");
		String annCode = (String) data.insert("Contact", ann).get("code");
		Dictionary2 bob = new Hashtable();
		bob.put("name", "st.Bob");
		// Bob is given oversion 3 and Ann none, which decides below whether each is removed or
		// only marked.
		bob.put("oversion", "3");
		String bobCode = (String) data.insert("Contact", bob).get("code");
		// Codes are L followed by nine digits, and consecutive inserts take consecutive numbers:
		// if Ann gets L000000041, Bob gets L000000042.
		assertTrue(annCode, annCode.matches("L\\d{9}"));
		assertEquals(java.lang.Integer.parseInt(annCode.substring(1)) + 1, java.lang.Integer.parseInt(bobCode.substring(1)));

		QueryRules ours = new QueryRules();
		ours.add("name", ComparisonType.STARTS_WITH, "st.");
		// The STARTS_WITH rule keeps this test's st. rows apart from any contacts that came from a
		// sync.
		ours.addOrderAscending("name");
		assertEquals(2, data.findWhere("Contact", ours).count());
		QueryRules annOnly = new QueryRules();
		annOnly.addEqual("code", annCode);
		Dictionary2 phone = new Hashtable();
		phone.put("phone", "222");
		// updateWhere returns the number of rows changed, here 1.
		assertEquals(1, data.updateWhere("Contact", phone, annOnly));
		Dictionary2 updated = (Dictionary2) data.findWhere("Contact", annOnly).get(0);
		assertEquals("222", updated.get("phone"));
		// This one update after the insert leaves lversion at 2.
		assertEquals("2", updated.get("lversion"));

		// Both rows match the rule. Ann disappears; Bob stays in the table with state 0.
		data.deleteWhere("Contact", ours);
		assertEquals(0, data.findWhere("Contact", ours).count());
		// The raw select on the user database shows Bob, whom findWhere on DatabaseChannel just
		// hid.
		Sequence raw = store.selectSession(true).select("Contact", ours, store);
		assertEquals(1, raw.count());
		assertEquals(bobCode, ((Dictionary2) raw.get(0)).get("code"));
		assertEquals("0", ((Dictionary2) raw.get(0)).get("state"));

		// codes are reserved a hundred at a time in the autocounter row; once the databases are
		// let go (as an account switch does), the next code is taken from the stored row, not
		// from the block held in memory for the database let go
		QueryRules counter = new QueryRules();
		counter.addEqual("entity", "Contact");
		counter.addEqual("attribute", "code");
		// nextValue is at least Bob's number, since his code came from the reserved block.
		Dictionary2 block = (Dictionary2) store.findWhere("autocounter", counter).get(0);
		int reserved = java.lang.Integer.parseInt(String.valueOf(block.get("nextValue")));
		assertTrue(reserved >= java.lang.Integer.parseInt(bobCode.substring(1)));
		// releaseDatabases drops the block held in memory, so Cid's number is the stored nextValue
		// plus one: 100 would give 101.
		store.releaseDatabases();
		Dictionary2 cid = new Hashtable();
		cid.put("name", "st.Cid");
		String cidCode = (String) data.insert("Contact", cid).get("code");
		assertEquals(reserved + 1, java.lang.Integer.parseInt(cidCode.substring(1)));

		// an entity with control bit 64 lives in the static database
		Dictionary2 item = new Hashtable();
		item.put("name", "st.item");
		item.put("title", "Catalog item");
		// StCatalog has control bit 64, so its row goes to the static database.
		data.insert("StCatalog", item);
		QueryRules catalog = new QueryRules();
		catalog.addEqual("name", "st.item");
		assertEquals("Catalog item", ((Dictionary2) store.selectSession(false).select("StCatalog", catalog, store).get(0)).get("title"));
		// The user database has no StCatalog table at all, yet findWhere on DatabaseChannel still
		// finds the row, so it picks the database by entity.
		assertFalse(store.selectSession(true).tableExists("StCatalog", store));
		assertEquals(1, data.findWhere("StCatalog", catalog).count());
	}
}
