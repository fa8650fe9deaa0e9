/*
 * Tests under Robolectric that a debug.build flag, written through the app's own content provider
 * before startup, reaches Settings and unlocks the debug preferences screen reached from the login
 * menu. DebugBuildApp inserts the flag before the normal start runs, and uri() finds the
 * provider's authority in the package's manifest. store() seeds one row in the user table and one
 * in the static table, so the send-database and clear-and-exit checks have data to look for. Each
 * test builds its AppDriver first and then reaches the screen through open(). restore() sets
 * debug.build back to false after every test.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.presentation.control.DebugPreferencesActivity;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.util.java.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * debug.build set through DebugBuildProvider (the manifest's provider, reached with the
 * ContentResolver) before the app starts, as a developer sets it, turns on the login screen's
 * Version Info entry, which opens the debug preferences screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DebugScreenTest.DebugBuildApp.class)
public class DebugScreenTest {
	/** The app, started after debug.build was inserted through the provider. */
	public static class DebugBuildApp extends StartApp {
		@Override
		public void onCreate() {
			// The insert comes before super.onCreate so the flag is already stored when the app's
			// own startup runs; in the other order the app would start without it.
			ContentValues values = new ContentValues();
			values.put("debug.build", true);
			getContentResolver().insert(uri(), values);
			super.onCreate();
		}
	}

	/**
	 * Scans the providers declared for package com.brarolor and keeps the last one whose class
	 * name ends in .DebugBuildProvider. It builds a content uri from that authority alone, with no
	 * path, so queries and inserts address the provider's root.
	 */
	static Uri uri() {
		ProviderInfo info = null;
		try {
			for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
					.getPackageInfo("com.brarolor", android.content.pm.PackageManager.GET_PROVIDERS).providers)
				if (provider.name.endsWith(".DebugBuildProvider"))
					info = provider;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			// A missing package means the test setup is broken, so the checked exception is
			// rethrown unchecked and the test fails at once.
			throw new IllegalStateException(e);
		}
		return Uri.parse("content://" + info.authority);
	}

	@After
	public void restore() {
		// Settings.backup is called after the change so the reset value is written out and not
		// only held in memory.
		Settings.setValue("debug.build", Boolean.FALSE);
		Settings.backup();
	}

	private static String queryFlag() {
		// Requires exactly one row whose first column is named debug.build and returns its value
		// as text. Try-with-resources closes the cursor even when an assertion fails.
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri(), null, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals(1, cursor.getCount());
			assertEquals("debug.build", cursor.getColumnName(0));
			return cursor.getString(0);
		}
	}

	/** A row in the user database (MORE.db3 before any login) and one in the static database. */
	private static EntityStore store() {
		// Wraps the running application's model store, so it works only after the app has started,
		// which is why each test creates its AppDriver first.
		EntityStore store = new EntityStore((ModelStore) ((ChannelApplication) RuntimeEnvironment.getApplication()).getChannelInstance().getMenu());
		// Puts a row named ds.setting in setting and one named ds.staticSetting in staticSetting;
		// the tests later count rows by exactly these names.
		for (String table : new String[] { "setting", "staticSetting" }) {
			Dictionary2 row = new Hashtable();
			row.put("name", "ds." + table);
			store.insert(table, row);
		}
		return store;
	}

	/** The login screen's menu offers Version Info, which opens the debug preferences. */
	private static ActivityController<DebugPreferencesActivity> open(AppDriver app) {
		// Clicks every visible ImageButton that has a click listener to open the login screen's
		// menu, then settles so the Version Info entry can be tapped.
		for (android.view.View v : app.views())
			if (v instanceof ImageButton && v.isShown() && v.hasOnClickListeners())
				v.performClick();
		app.settle();
		app.tap("Version Info");
		// Under Robolectric the tap only records the intent on the application, so the activity is
		// built here from that same intent to keep its extras.
		Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DebugPreferencesActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DebugPreferencesActivity.class, started).setup();
	}

	@Test
	public void providerAndPreferencesScreen() {
		AppDriver app = new AppDriver();
		store();
		// The cursor gives the stored boolean back as the string "true", not as a Boolean.
		assertEquals("true", queryFlag());
		assertTrue(Settings.getBoolean("debug.build"));
		try {
			// A path below the provider's root must be refused with IllegalArgumentException; any
			// answer, even null, reaches fail.
			RuntimeEnvironment.getApplication().getContentResolver().query(Uri.withAppendedPath(uri(), "other"), null, null, null, null);
			fail("an unknown uri is answered");
		} catch (IllegalArgumentException expected) {
		}

		DebugPreferencesActivity screen = open(app).get();
		java.util.List<String> shown = new java.util.ArrayList<>();
		android.widget.ListAdapter list = screen.getListView().getAdapter();
		// Adapter items include the category headers, so the expected list holds categories and
		// entries together in screen order.
		for (int i = 0; i < list.getCount(); i++)
			shown.add(String.valueOf(((Preference) list.getItem(i)).getTitle()));
		assertEquals(java.util.Arrays.asList("About", "Solution", "Version", "MORE version", "Build", "Language", "Support", "Send database",
				"Send log", "Clear and exit", "Connection", "Server", "Organizational unit", "Group", "Online data"), shown);
		assertEquals("Brarolor", screen.findPreference("vSolutionName").getSummary());

		Preference server = screen.findPreference("sync.server");
		// The server entry's summary is the url StartApp.server was started with.
		assertEquals(StartApp.server.getUrl(), server.getSummary());
		assertTrue(server.isEnabled());
		assertTrue(screen.findPreference("vClear").isEnabled());
		assertTrue(screen.findPreference("orgunit").isEnabled());
		assertFalse(screen.findPreference("vSendLog").isEnabled());
		assertEquals("N/A", screen.findPreference("vBuild").getSummary());

		// a typed server address is stored for the next start
		server.getOnPreferenceChangeListener().onPreferenceChange(server, "custom");
		app.settle();
		EditText address = null;
		for (android.view.View v : app.views())
			if (v instanceof EditText && v.isShown())
				address = (EditText) v;
		address.setText("http://127.0.0.1:1/gateway/Gateway.aspx");
		app.tap("OK");
		assertEquals("http://127.0.0.1:1/gateway/Gateway.aspx", PreferenceManager.getDefaultSharedPreferences(screen).getString("sync.server", null));
		// Tapping OK both stores the typed address under sync.server in the default shared
		// preferences and shows a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Server connection has changed."));

		Preference orgunit = screen.findPreference("orgunit");
		// The listeners are called directly with new values, as a list choice would, and each
		// change is confirmed only by its toast text.
		orgunit.getOnPreferenceChangeListener().onPreferenceChange(orgunit, "OU2");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Orgunit has changed."));
		Preference group = screen.findPreference("group");
		group.getOnPreferenceChangeListener().onPreferenceChange(group, "G02");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Group has changed."));
		CheckBoxPreference online = (CheckBoxPreference) screen.findPreference("data.online");
		online.getOnPreferenceChangeListener().onPreferenceChange(online, Boolean.TRUE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("data.online", false));

		// send database: a copy of the user database goes to the share chooser
		Preference send = screen.findPreference("vSend");
		// The click starts a chooser; its EXTRA_INTENT carries the ACTION_SEND intent, whose
		// "path" extra names the copied database file.
		send.getOnPreferenceClickListener().onPreferenceClick(send);
		Intent chooser = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The copy is opened read-only, and the check is that the row seeded by store() is present
		// in it.
		try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(share.getStringExtra("path"), null, SQLiteDatabase.OPEN_READONLY)) {
			// the user database's table and its row
			assertEquals(1, DatabaseUtils.queryNumEntries(copy, "setting", "name = 'ds.setting'"));
		}
	}

	@Test
	public void clearAndExitEmptiesTheUserDatabaseAndEnds() {
		AppDriver app = new AppDriver();
		EntityStore store = store();
		ActivityController<DebugPreferencesActivity> screen = open(app);
		Preference clear = screen.get().findPreference("vClear");
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		// The click finishes the screen at once; the clearing itself happens when the activity is
		// paused.
		assertTrue(screen.get().isFinishing());
		// on leaving, the databases are made anew and the process ends: its exit is caught here
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			screen.pause();
			fail("the process goes on");
		} catch (SecurityException e) {
			// Status 0 shows the process was ended by a normal exit and not by an error.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// the user database's rows are gone, the static database's stay
		assertEquals(0, store.findByField("setting", "name", "ds.setting", -1).count());
		assertEquals(1, store.findByField("staticSetting", "name", "ds.staticSetting", -1).count());
	}
}
