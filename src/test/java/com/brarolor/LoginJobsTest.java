/*
 * Runs the login jobs from a fresh app: online and offline login, guest login, org unit choice,
 * password recovery, manual and background sync, model refresh and logout. Each test checks the
 * screen texts and, where it matters, the server's sessions and rows. The helpers work on the live
 * view tree: menuTexts opens the side menu with the toolbar's home button and closes it again,
 * tapRecoverPassword finds the recovery button by its layout, and waitFor settles the app until a
 * text appears or time runs out. Tests that depend on timers poll against a deadline instead of
 * sleeping for a fixed time.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The login jobs from the app's start, against the gateway stand-in: online login, offline login
 * with the cached session, guest login, org unit choice, password recovery, sync, background sync,
 * model refresh and logout. Settings that would change every other test's login (guest.password,
 * login.orgunit.select, session.timeout, signup.url at the stand-in) are set just before the
 * action; the app's next settings reload (at a login or logout) drops them. The user lgsync has
 * its own settings on the stand-in (entities/UserSetting.tsv): background sync half a second after
 * the login and at every pass (15 s), and no landing flow (an open form holds background sync back).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class LoginJobsTest extends AppTestBase {
	/** The texts of the side menu, opened with the action bar's home button and closed again. */
	static List<String> menuTexts(AppDriver app) {
		// The home button is an ImageButton whose parent is the Toolbar, and the last such view
		// wins. If there is none, the click below throws a NullPointerException.
		View home = null;
		for (View v : app.views())
			if (v instanceof android.widget.ImageButton && v.getParent() instanceof android.support.v7.widget.Toolbar)
				home = v;
		home.performClick();
		// settle runs the pending work so the opened menu's texts can be read.
		app.settle();
		List<String> texts = app.texts();
		// The second click closes the menu, so the caller goes on from the same screen.
		home.performClick();
		app.settle();
		return texts;
	}

	/** The button beside the password field that opens the password recovery dialog. */
	static void tapRecoverPassword(AppDriver app) {
		// The button is the first visible, clickable LinearLayout whose only child is an
		// ImageView.
		for (View v : app.views())
			if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 1 && ((LinearLayout) v).getChildAt(0) instanceof ImageView
					&& v.hasOnClickListeners() && v.isShown()) {
				v.performClick();
				app.settle();
				return;
			}
		// If nothing matches, the test fails and the message lists the screen's texts.
		throw new AssertionError("No recover password button in " + app.texts());
	}

	static boolean hasValue(Sequence rows, String name, String value) {
		return row(rows, name, value) != null;
	}

	/** Settles until the text shows, for at most the given seconds. */
	static boolean waitFor(AppDriver app, String text, int seconds) {
		// The text is checked before each settle, so one already shown returns at once. The check
		// after the loop catches a text shown by the last settle. seconds * 1000L is computed as a
		// long to avoid int overflow.
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
			if (app.texts().contains(text))
				return true;
			app.settle();
		}
		return app.texts().contains(text);
	}

	@Test
	public void loginOnline() {
		app = new AppDriver();
		// A wrong password shows the server's message in a dialog, which must be closed with OK
		// before the next login.
		app.login("demo", "wrong");
		// the server's message
		assertTrue(app.texts().toString(), app.texts().contains("Invalid user or password."));
		app.tap("OK");

		app.login("demo", "demo123");
		List<String> menu = menuTexts(app);
		assertTrue(menu.toString(), menu.contains("New contact") && menu.contains("Synchronize") && menu.contains("Logout"));
		// No "Enter" text is left, so the login screen is gone.
		assertFalse(app.texts().contains("Enter"));
	}

	@Test
	public void loginOfflineWithCachedSession() {
		app = new AppDriver();
		// Tapping Remember caches the session, which lets the logout below log the user in again
		// with the server stopped.
		app.tap("Remember");
		app.login("demo", "demo123");
		app.menu("Lg new note");
		assertTrue(app.texts().toString(), app.texts().contains("Lg note"));

		// the remembered user is logged in again after the logout, from the cached session
		StartApp.server.stop();
		app.menu("Logout");
		app.settle();
		// Neither the note form nor the login screen is showing; the main menu is.
		assertFalse(app.texts().toString(), app.texts().contains("Lg note") || app.texts().contains("Enter"));
		assertTrue(app.texts().toString(), app.texts().contains("New contact"));
		assertTrue(menuTexts(app).contains("Synchronize"));
	}

	/** The app of a build whose settings name a guest account and the flow a guest session runs. */
	public static class GuestApp extends StartApp {
		/**
		 * The guest values are set after the base properties, so they are in place from the app's
		 * start.
		 */
		@Override
		public void initProperties() {
			super.initProperties();
			com.pelrizo.more.util.android.SettingsReader.setValue("guest.user", "lgguest");
			com.pelrizo.more.util.android.SettingsReader.setValue("guest.login.exec", "lg.welcome");
		}
	}

	@Test
	@Config(application = GuestApp.class)
	public void guestLogin() {
		// guest.password must be set before the AppDriver is built, because the guest login runs
		// as the app starts.
		Settings.setValue("guest.password", "guest123");
		app = new AppDriver();
		// the guest is logged in at the start and sees guest.login.exec's flow in the guest screen
		assertTrue(app.texts().toString(), app.texts().contains("Lg guest note") && app.texts().contains("Lg continue"));
		// The server holds an open session for lgguest.
		assertTrue(hasValue(StartApp.server.sessions(), "userLogin", "lgguest"));

		// at the flow's end the guest is logged out instead of getting the main screen
		app.tap("Lg continue");
		app.settle();
		assertTrue(app.texts().toString(), app.texts().contains("Enter"));
		// Logging the guest out also ends the guest's session on the server.
		assertFalse(hasValue(StartApp.server.sessions(), "userLogin", "lgguest"));
	}

	@Test
	public void orgUnitChoice() {
		app = new AppDriver();
		// Set before the login, so the unit choice appears once the password is accepted.
		Settings.setValue("login.orgunit.select", true);
		app.login("demo", "demo123");
		// the server's org units of the user
		assertTrue(app.texts().toString(), app.texts().contains("Head office") && app.texts().contains("Field team"));
		app.choose("Field team");
		assertTrue(app.texts().toString(), app.texts().contains("New contact"));
		// The server's session records the chosen unit's code, OU2.
		assertTrue(hasValue(StartApp.server.sessions(), "orgunit", "OU2"));
	}

	@Test
	public void passwordRecovery() {
		app = new AppDriver();
		// signup.url is the server's URL with the gateway path removed; the recovery requests go
		// there.
		Settings.setValue("signup.url", StartApp.server.getUrl().replace("/gateway/Gateway.aspx", ""));

		tapRecoverPassword(app);
		app.type("username", "not an address");
		app.tap("Ok");
		// An address the app rejects ends in a toast, not a server reply.
		assertEquals("The email is not valid", ShadowToast.getTextOfLatestToast());

		tapRecoverPassword(app);
		app.type("username", "nobody@example.com");
		app.tap("Ok");
		// An unknown address brings back the server's reply inside the app's error text.
		assertEquals("There was a problem with your request. (Server reply: Unknown e-mail address.)", ShadowToast.getTextOfLatestToast());

		tapRecoverPassword(app);
		app.type("username", "demo@example.com");
		app.tap("Ok");
		assertEquals("An email has been sent to demo@example.com with password recovery instructions", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syncBothWays() {
		start();
		app.menu("Lg new note");
		((EditText) app.byDescription("lg.text")).setText("Written on the device");
		app.action("Lg save");
		assertTrue(hasValue(deviceRows("LgNote"), "text", "Written on the device"));
		// Saving stores the note on the device only; the server receives it at the sync.
		assertFalse(hasValue(StartApp.server.rows("LgNote"), "text", "Written on the device"));

		app.menu("Synchronize");
		app.settle();
		assertTrue(hasValue(StartApp.server.rows("LgNote"), "text", "Written on the device"));
		// The sync also brings the server's own note down to the device.
		assertTrue(hasValue(deviceRows("LgNote"), "text", "From the server"));
	}

	@Test
	public void backgroundSync() {
		app = new AppDriver();
		app.login("lgsync", "sync123");
		app.menu("Lg new note");
		((EditText) app.byDescription("lg.text")).setText("Synced in the background");
		app.action("Lg save");
		// Waits up to 30 s with no menu action, so only lgsync's background sync can send the
		// note.
		for (long end = System.currentTimeMillis() + 30000; !hasValue(StartApp.server.rows("LgNote"), "text", "Synced in the background") && System.currentTimeMillis() < end;)
			app.settle();
		assertTrue(hasValue(StartApp.server.rows("LgNote"), "text", "Synced in the background"));
		assertTrue(hasValue(deviceRows("LgNote"), "text", "From the server"));
	}

	@Test
	public void modelRefresh() {
		app = new AppDriver();
		app.login("lgsync", "sync123");
		// The menu lacks the flow before the server's model changes.
		assertFalse(menuTexts(app).contains("Lg news"));
		Dictionary2 flow = new Hashtable();
		flow.put("code", "lg.news");
		flow.put("name", "Lg news");
		flow.put("flowTypeCode", "blank");
		flow.put("formCode", "lg.form");
		flow.put("moduleCode", "MAIN");
		flow.put("control", "1");
		flow.put("order", "705");
		// a new model on the server ends the sessions: background sync logs in again and gets it
		StartApp.server.addModelRow("Flow", flow);
		boolean shown = false;
		// Allows up to 60 s for background sync to log in again and for the menu to show the new
		// flow. Each pass opens and closes the menu.
		for (long end = System.currentTimeMillis() + 60000; !shown && System.currentTimeMillis() < end;) {
			app.settle();
			shown = menuTexts(app).contains("Lg news");
		}
		assertTrue(shown);
	}

	@Test
	public void logout() {
		start();
		// start() leaves exactly one session on the server.
		assertEquals(1, StartApp.server.sessions().count());
		app.menu("Logout");
		app.settle();
		assertTrue(app.texts().toString(), app.texts().contains("Enter"));
		// the server's session ends with it
		assertEquals(0, StartApp.server.sessions().count());

		// session.timeout 1 takes effect at the next login.
		Settings.setValue("session.timeout", 1);
		app.login("demo", "demo123");
		assertFalse(app.texts().contains("Enter"));
		// no activity for the minute of session.timeout: the idle check (every 30 s) logs out
		assertTrue(app.texts().toString(), waitFor(app, "Enter", 100));
	}
}
