package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelrizo.more.channel.javaandroid.presentation.control.DebugPreferencesActivity;
import com.pelrizo.more.util.java.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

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
			ContentValues values = new ContentValues();
			values.put("debug.build", true);
			getContentResolver().insert(uri(), values);
			super.onCreate();
		}
	}

	static Uri uri() {
		ProviderInfo info = null;
		try {
			for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
					.getPackageInfo("com.brarolor", android.content.pm.PackageManager.GET_PROVIDERS).providers)
				if (provider.name.endsWith(".DebugBuildProvider"))
					info = provider;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return Uri.parse("content://" + info.authority);
	}

	@After
	public void restore() {
		Settings.setValue("debug.build", Boolean.FALSE);
		Settings.backup();
	}

	private static String queryFlag() {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri(), null, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals(1, cursor.getCount());
			assertEquals("debug.build", cursor.getColumnName(0));
			return cursor.getString(0);
		}
	}

	@Test
	public void providerAndPreferencesScreen() {
		AppDriver app = new AppDriver();
		assertEquals("true", queryFlag());
		assertTrue(Settings.getBoolean("debug.build"));
		try {
			RuntimeEnvironment.getApplication().getContentResolver().query(Uri.withAppendedPath(uri(), "other"), null, null, null, null);
			fail("an unknown uri is answered");
		} catch (IllegalArgumentException expected) {
		}

		// the login screen's menu offers Version Info, which opens the debug preferences
		for (android.view.View v : app.views())
			if (v instanceof ImageButton && v.isShown() && v.hasOnClickListeners())
				v.performClick();
		app.settle();
		app.tap("Version Info");
		Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DebugPreferencesActivity.class.getName(), started.getComponent().getClassName());
		DebugPreferencesActivity screen = Robolectric.buildActivity(DebugPreferencesActivity.class, started).setup().get();
		java.util.List<String> shown = new java.util.ArrayList<>();
		android.widget.ListAdapter list = screen.getListView().getAdapter();
		for (int i = 0; i < list.getCount(); i++)
			shown.add(String.valueOf(((Preference) list.getItem(i)).getTitle()));
		assertEquals(java.util.Arrays.asList("About", "Solution", "Version", "MORE version", "Build", "Language", "Support", "Send database",
				"Send log", "Clear and exit", "Connection", "Server", "Organizational unit", "Group", "Online data"), shown);
		assertEquals("Brarolor", screen.findPreference("vSolutionName").getSummary());

		Preference server = screen.findPreference("sync.server");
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
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Server connection has changed."));

		Preference orgunit = screen.findPreference("orgunit");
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
		send.getOnPreferenceClickListener().onPreferenceClick(send);
		Intent chooser = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		File copy = new File(share.getStringExtra("path"));
		assertEquals(screen.getDatabasePath("MORE.db3").length(), copy.length());
	}
}
