package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.DatabaseChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The flow types of com.brarolor.actions (Brarolor.getChannelClasses), each run from the side menu
 * of the logged-in app (the "fb" flows of the stand-in's model). Calendar sync goes to the device's
 * calendar provider, which the test plays (FbCalendarProvider) with one calendar and two events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FlowTypesBrarolorTest extends AppTestBase {

	/** The calendar provider with calendar 7 and events 1 (Team lunch) and 2 (Dentist, one reminder). */
	private static void calendar() {
		FbCalendarProvider provider = Robolectric.setupContentProvider(FbCalendarProvider.class, "com.android.calendar");
		provider.db.execSQL("INSERT INTO calendars (_id, name) VALUES (7, 'Personal')");
		provider.db.execSQL("INSERT INTO events (_id, calendar_id, title, dtstart, dtend) VALUES (1, 7, 'Team lunch', 0, 0), (2, 7, 'Dentist', 0, 0)");
		provider.db.execSQL("INSERT INTO reminders (event_id, method, minutes) VALUES (2, 1, 15)");
	}

	/** The provider's rows of the table: column=value of the given columns. */
	private static List<String> calendarRows(String table, String... columns) {
		List<String> rows = new ArrayList<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), columns, null, null, "_id")) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < columns.length; i++)
					row.append(i == 0 ? "" : " ").append(columns[i]).append('=').append(c.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** The user database's Contact rows, read from its file (while the app restarts it has no model to read them with). */
	private static int storedContacts() {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(DatabaseChannel.getDatabaseName() + ".db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT COUNT(*) FROM Contact WHERE state = 1", null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void createWritesTheNewEventToTheCalendarAndKeepsItsId() {
		start();
		calendar();
		app.menu("FB new event");
		typeAfter("Title", "Board meeting");
		typeAfter("Location", "Room 4");
		typeAfter("Starts", "2030-06-03 09:30:00");
		typeAfter("Ends", "2030-06-03 11:00:00");
		app.action("FB calendar done");

		// 2030-06-03 09:30 and 11:00 in the device's zone, in the first calendar, with a reminder 15 minutes before
		assertEquals("_id=3 calendar_id=7 title=Board meeting dtstart=" + Timestamp.valueOf("2030-06-03 09:30:00").getTime()
				+ " dtend=" + Timestamp.valueOf("2030-06-03 11:00:00").getTime() + " hasAlarm=1",
				calendarRows("events", "_id", "calendar_id", "title", "dtstart", "dtend", "hasAlarm").get(2));
		assertEquals("[event_id=2 minutes=15, event_id=3 minutes=15]", calendarRows("reminders", "event_id", "minutes").toString());
		assertEquals("3", row(deviceRows("calendar"), "title", "Board meeting").get("externalId"));
	}

	@Test
	public void updateChangesTheCalendarEventOfTheRecord() {
		start();
		calendar();
		// syncs the calendar rows (K1 is event 1, K2 event 2), then edits K1
		app.menu("FB change event");
		typeAfter("Title", "Team dinner");
		typeAfter("Starts", "2030-05-01 19:00:00");
		typeAfter("Ends", "2030-05-01 21:00:00");
		app.action("FB calendar done");

		assertEquals("[_id=1 title=Team dinner dtstart=" + Timestamp.valueOf("2030-05-01 19:00:00").getTime() + " dtend="
				+ Timestamp.valueOf("2030-05-01 21:00:00").getTime() + ", _id=2 title=Dentist dtstart=0 dtend=0]",
				calendarRows("events", "_id", "title", "dtstart", "dtend").toString());
		assertEquals("Team dinner", row(deviceRows("calendar"), "code", "K1").get("title"));
	}

	@Test
	public void deleteRemovesTheCalendarEventOfTheRecord() throws IOException {
		start();
		calendar();
		// syncs the calendar rows, then deletes K2 (event 2), and its photo, after the confirmation
		app.menu("FB remove event");
		insert("attachment", "code", "KA2", "name", "dentist.png");
		writeFile(attachments() + "KA2.dentist.png", "photo");
		app.tap("Yes");
		assertNull(row(deviceRows("attachment"), "code", "KA2"));
		assertFalse(new File(attachments() + "KA2.dentist.png").exists());

		assertEquals("[_id=1 title=Team lunch]", calendarRows("events", "_id", "title").toString());
		assertEquals("[]", calendarRows("reminders", "event_id").toString());
		assertNull(row(deviceRows("calendar"), "code", "K2"));
		assertNotNull(row(deviceRows("calendar"), "code", "K1"));
	}

	@Test
	public void callLoginCallsTheLoginServiceOrShowsItsError() {
		start();
		// operation isUserActive for the session's user
		app.menu("FB check user");
		assertEquals("true", shown("Active"));

		app.menu("FB bad login call");
		assertTrue(app.texts().toString(), waitFor("Unknown login operation fbnope").containsAll(List.of("Error", "Unknown login operation fbnope")));
	}

	@Test
	public void refreshModReloadsTheModelAndTheDataThenRestarts() {
		start();
		assertEquals(0, storedContacts());
		Dictionary2 flow = new Hashtable();
		flow.put("code", "fb.late");
		flow.put("name", "FB late news");
		flow.put("flowTypeCode", "blank");
		flow.put("formCode", "fb.msg.form");
		flow.put("moduleCode", "fb.M");
		flow.put("control", "1");
		flow.put("order", "799");
		StartApp.server.addModelRow("Flow", flow);

		app.menu("FB refresh model");
		// the sync brought the server's contacts; the app restarts at the login screen
		assertEquals(2, storedContacts());
		assertTrue(app.texts().toString(), app.texts().contains("[E-Mail]"));
		app.login("demo", "demo123");
		app.menu("FB late news");
		assertTrue(app.texts().toString(), waitFor("FB after message").contains("FB after message"));
	}

	@Test
	public void sumChildsWritesTheSumOfTheChildRowsIntoTheParent() {
		start();
		// syncs FbOrder and FbLine, sums the amounts of O1's lines (2.5 and 4) into O1's total
		app.menu("FB sum lines");
		assertEquals("Order one", shown("Order"));
		assertEquals("6.5", shown("Total"));
		assertEquals("0", row(deviceRows("FbOrder"), "code", "O2").get("total"));
	}

	@Test
	public void tableOpGroupsTheTablesCombinesThemWithTheFormulaAndFilters() {
		start();
		// sales minus costs by region: N 150-40, S 30-70 (dropped by profit > 0 AND profit < 1000)
		app.menu("FB profit by region");
		assertEquals("N", shown("Region"));
		assertEquals("110.0", shown("Profit"));
		assertEquals("", shown("Other region"));
	}

	@Test
	public void tableReadReadsEachEntityByItsRulesAndResolvesReferences() {
		start();
		// FbSale S3 with its region's name from FbRegion, and FbCost K2
		app.menu("FB read tables");
		assertEquals("South", shown("Sale region"));
		assertEquals("30", shown("Sale amount"));
		assertEquals("S", shown("Cost region"));
	}

	@Test
	public void tableWriteUpdatesMatchingRowsInsertsTheRestAndClearsTheUnused() {
		start();
		// the FbSale rows (N 100, N 50, S 30) into FbProfit (P1 N 999, P9 X 5) keyed by region
		app.menu("FB copy sales");
		Sequence rows = deviceRows("FbProfit");
		assertEquals(rows.toString(), 3, rows.count());
		Dictionary2 p1 = row(rows, "code", "P1");
		assertEquals("100", p1.get("profit"));
		assertEquals("copied", p1.get("note"));
		assertNull(row(rows, "code", "P9"));
		assertEquals("S", row(rows, "profit", "30").get("region"));
		assertEquals("N", row(rows, "profit", "50").get("region"));
		assertFalse(rows.toString(), "P1".equals(row(rows, "profit", "50").get("code")));
	}
}
