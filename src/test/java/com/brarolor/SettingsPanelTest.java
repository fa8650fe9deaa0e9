/*
 * Each test drives the app through the inherited AppDriver field app and the AppTestBase helpers
 * open, insert, deviceRows and row, and reads the screen back as an ordered list of texts, so a
 * value row is the entry right after its label. accountSettingsForm changes the static layout.type
 * setting, and restore sets it back to base after every test so later tests in the same JVM start
 * from the base layout.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.DatabaseChannel;
import com.pelrizo.more.channel.session.ChannelSession;
import com.pelrizo.more.util.java.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings panel of the side menu in Brarolor's own main screen (layout "brarolor"):
 * AccountSettingsForm with the account row, the settings flows under "Device Settings", the
 * automatic sync choice and the version row; and the panel's Backup, Restore, Export, Import,
 * Refresh and Access PIN rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SettingsPanelTest extends AppTestBase {
	@After
	public void restore() {
		Settings.setValue("layout.type", "base");
		Settings.backup();
	}

	@Test
	public void accountSettingsForm() {
		app = new AppDriver();
		// Stored before login, so the screens opened after it come from the brarolor layout.
		Settings.setValue("layout.type", "brarolor");
		Settings.backup();
		app.login("demo", "demo123");
		app.menu("Settings");
		java.util.List<String> panel = app.texts();
		assertTrue(panel.toString(), panel.containsAll(java.util.Arrays.asList("Demo User", "Head office", "Logout", "Device Settings",
				"St options", "Backup", "Automatic sync", "Always", "\u00A9 Brarolor " + java.time.Year.now())));
		// containsAll above ensures both labels exist, so neither indexOf gives -1 and only their
		// order is checked.
		assertTrue(panel.toString(), panel.indexOf("Device Settings") < panel.indexOf("Automatic sync"));

		// the automatic sync choice is stored and shown
		app.tap("Automatic sync");
		app.choose("Never");
		// "Never" is expected to be stored as the text "false" under allowBackgroundSync; an
		// application that is no ChannelSession makes the expression null and the assertion fail.
		assertEquals("false", app.activity.getApplication() instanceof com.pelrizo.more.channel.session.ChannelSession
				? ((com.pelrizo.more.channel.session.ChannelSession) app.activity.getApplication()).getAttributeOrDefault("allowBackgroundSync", null) : null);
		assertTrue(app.texts().contains("Never"));

		// a settings flow opens from its row
		app.tap("St options");
		assertTrue(app.texts().toString(), app.texts().contains("St note"));
	}

	/** The name of the FaItem row S01 in the database file. */
	private static String name(String file) {
		// Reads the copied file on its own read-only connection; try-with-resources closes the
		// cursor, then the database, and a file without an S01 row gives null.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("select name from FaItem where code = 'S01'", null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * Stores row S01, copies the database out to the folder with one row and back with the other:
	 * the copy holds S01, and S02, stored between, is gone.
	 */
	private void copiesOutAndBack(String out, String back, String folder) {
		open("Settings");
		insert("FaItem", "code", "S01", "name", "Kept");
		app.tap(out);
		// Finding Kept in the file shows the copy was taken after the insert.
		assertEquals("Kept", name(folder + DatabaseChannel.getDatabaseName() + ".db3"));

		insert("FaItem", "code", "S02", "name", "After the copy");
		app.tap(back);
		Sequence rows = deviceRows("FaItem");
		assertEquals("Kept", row(rows, "code", "S01").get("name"));
		// S02 was written after the copy, so its absence after copying back shows the device data
		// was replaced by the copy, not merged with it.
		assertNull(row(rows, "code", "S02"));
	}

	@Test
	public void backupAndRestore() {
		copiesOutAndBack("Backup", "Restore", RuntimeEnvironment.getApplication().getFilesDir() + "/backup/");
	}

	@Test
	public void exportAndImport() {
		copiesOutAndBack("Export", "Import", Environment.getExternalStorageDirectory() + "/MORE/");
	}

	@Test
	public void refreshShowsTheStoredChoice() {
		open("Settings");
		((ChannelSession) RuntimeEnvironment.getApplication()).setAttribute("allowBackgroundSync", "wifi");
		app.tap("Refresh");
		assertEquals("Only on Wi-Fi", app.texts().get(app.texts().indexOf("Automatic sync") + 1));
	}

	@Test
	public void pinOff() {
		FakeAndroidKeyStore.install();
		open("Settings");
		app.tap("Access PIN");
		PinUnlockTest.enter(app, "1234");
		// The same PIN goes in twice before the row reads On.
		PinUnlockTest.enter(app, "1234");
		assertEquals("On", app.texts().get(app.texts().indexOf("Access PIN") + 1));

		// turning it off asks for the PIN, then the row shows it off
		app.tap("Access PIN");
		assertTrue(PinUnlockTest.shows(app, "Enter your PIN"));
		PinUnlockTest.enter(app, "1234");
		assertEquals("Off", app.texts().get(app.texts().indexOf("Access PIN") + 1));
	}
}
