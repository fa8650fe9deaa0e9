/*
 * Tests, on a Robolectric host, the app's multiple-accounts mode by driving its screens through
 * AppDriver. The test checks each step through the application's list of stored accounts, the
 * session's user and which database files exist. The setting is turned on before the first login
 * so that login registers its account, and the @After method turns it off again for the tests that
 * follow.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.util.java.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Several accounts on one device (channel.multipleAccounts): each login registers its account
 * once (Brarolor.addAccount), and the side menu's Manage Accounts adds one through the login
 * modal, switches to another and removes one with its databases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class AccountsTest {
	/**
	 * Runs after each test, even a failed one, so single-account mode is in force for later tests
	 * in the same run.
	 */
	@After
	public void restore() {
		Settings.setValue("channel.multipleAccounts", Boolean.FALSE);
		// Called after setValue here just as the test does when turning the flag on.
		Settings.backup();
	}

	private static ChannelApplication app() {
		// The app this helper returns is the running application. It is not the local AppDriver
		// named app inside the test.
		return (ChannelApplication) RuntimeEnvironment.getApplication();
	}

	private static String user() {
		return app().getChannelInstance().getSession().getUser();
	}

	/**
	 * Joins the stored accounts as login@orgunit with commas, e.g. "demo@OU1,admin@OU1". A null
	 * list gives "".
	 */
	private static String accounts() {
		Sequence items = app().getItems();
		StringBuilder text = new StringBuilder();
		// The null check comes first, so the loop reads count only on a list.
		for (int i = 0; items != null && i < items.count(); i++) {
			Dictionary2 item = (Dictionary2) items.get(i);
			text.append(i == 0 ? "" : ",").append(item.get("login")).append("@").append(item.get("orgunit"));
		}
		return text.toString();
	}

	@Test
	public void addSwitchRemove() {
		AppDriver app = new AppDriver();
		// Set before the first login, so that login is the first account stored.
		Settings.setValue("channel.multipleAccounts", Boolean.TRUE);
		Settings.backup();
		app.login("demo", "demo123");
		app.choose("Head office");
		assertEquals("demo@OU1", accounts());

		// add: the login modal signs another user in, who is stored as a second account
		app.menu("Settings");
		app.tap("Manage Accounts");
		app.tap("Add Account");
		app.login("admin", "admin123");
		assertEquals("demo@OU1,admin@OU1", accounts());
		// Each account gets its own database file, named after the user code and the org unit.
		assertTrue(ChannelApplication.getDatabaseFile("MORE_U0002_OU1.db3").exists());
		// The login modal has closed, so no Enter button is shown any more.
		assertFalse(app.texts().contains("Enter"));
		assertEquals("U0002", user());

		// switch: back to the login screen on the chosen account's database; its login is not
		// stored again
		app.menu("Settings");
		app.tap("Manage Accounts");
		app.tap("Demo User");
		// Picking an account opens the login screen on that account's database without signing in.
		assertEquals("MORE_U0001_OU1", app().findScreen("databaseName"));
		assertTrue(app.texts().contains("Enter"));
		app.login("demo", "demo123");
		app.choose("Head office");
		assertEquals("U0001", user());
		// The list is unchanged because the repeated login of a stored account is not added twice.
		assertEquals("demo@OU1,admin@OU1", accounts());

		// remove: the row's delete icon, confirmed, drops the account and its databases
		app.menu("Settings");
		app.tap("Manage Accounts");
		// The account name's view sits in the row, and the row's ImageView child is its delete
		// icon.
		View row = (View) app.find("Admin User").getParent();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
			if (((ViewGroup) row).getChildAt(i) instanceof ImageView)
				((ViewGroup) row).getChildAt(i).performClick();
		// performClick is called directly here, not through tap, so the dialog needs its own
		// settle.
		app.settle();
		assertTrue(app.texts().toString().contains("Remove this account and its data from the device?\nThere may be unsynced data."));
		app.tap("Yes");
		assertEquals("demo@OU1", accounts());
		assertFalse(ChannelApplication.getDatabaseFile("MORE_U0002_OU1.db3").exists());
		// The account's second database file, with the _S suffix, is removed along with the main
		// one.
		assertFalse(ChannelApplication.getDatabaseFile("MORE_U0002_OU1_S.db3").exists());
		// The remaining account's database is untouched.
		assertTrue(ChannelApplication.getDatabaseFile("MORE_U0001_OU1.db3").exists());
		app.menu("Settings");
		// The list is reopened so the check below looks at a fresh rendering of the accounts.
		app.tap("Manage Accounts");
		assertFalse(app.texts().contains("Admin User"));
	}
}
