package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrizo.more.util.java.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings panel of the side menu in Brarolor's own main screen (layout "brarolor"):
 * AccountSettingsForm with the account row, the settings flows under "Device Settings", the
 * automatic sync choice and the version row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SettingsPanelTest {
	@After
	public void restore() {
		Settings.setValue("layout.type", "base");
		Settings.backup();
	}

	@Test
	public void accountSettingsForm() {
		AppDriver app = new AppDriver();
		Settings.setValue("layout.type", "brarolor");
		Settings.backup();
		app.login("demo", "demo123");
		app.menu("Settings");
		java.util.List<String> panel = app.texts();
		assertTrue(panel.toString(), panel.containsAll(java.util.Arrays.asList("Demo User", "Head office", "Logout", "Device Settings",
				"St options", "Automatic sync", "more-autoSync-true", "\u00A9 Brarolor " + java.time.Year.now())));
		assertTrue(panel.toString(), panel.indexOf("Device Settings") < panel.indexOf("Automatic sync"));

		// the automatic sync choice is stored and shown
		app.tap("Automatic sync");
		app.choose("more-autoSync-false");
		assertEquals("false", app.activity.getApplication() instanceof com.pelrizo.more.channel.session.ChannelSession
				? ((com.pelrizo.more.channel.session.ChannelSession) app.activity.getApplication()).getAttributeOrDefault("allowBackgroundSync", null) : null);
		assertTrue(app.texts().contains("more-autoSync-false"));

		// a settings flow opens from its row
		app.tap("St options");
		assertTrue(app.texts().toString(), app.texts().contains("St note"));
	}
}
