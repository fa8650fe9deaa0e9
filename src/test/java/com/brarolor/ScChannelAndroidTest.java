/*
 * Runs the ChannelAndroid base application through ScChannelApp, without the app's layout
 * overrides, and checks the framework's own screens. Each test builds a new AppDriver (held in the
 * base class's app field). It logs in by typing into the login form and then inspects the views
 * through ScUi. loginAs first enables login.userSettings, so that users such as sc.accordion or
 * sc.guest bring their own settings with the login. This selects the accordion menu or the guest
 * panel.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelrizo.more.util.java.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The layouts and menu views of the framework's own application, ChannelAndroid, where Brarolor
 * replaces them (login, guest, modal, header) or leaves them out (the accordion menu).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScChannelApp.class)
public class ScChannelAndroidTest extends AppTestBase {

	/** ChannelAndroid's login screen asks for a user name, not an e-mail address. */
	private void login(String user, String password) {
		// Fields are found by their label text, so the typed user name goes to "Username" and not
		// to an e-mail field.
		app.type("Username", user);
		app.type("Password", password);
		ScUi.tap(app, "Enter");
	}

	/** A login whose user settings (UserSetting rows of the stand-in) come with it. */
	private void loginAs(String user) {
		app = new AppDriver();
		// Must be set before the login, otherwise the user's settings rows are not loaded with it.
		Settings.setValue("login.userSettings", true);
		login(user, "sc123");
	}

	@Test
	public void accordionMenuFoldsModules() {
		// sc.accordion's settings: layout.menu.type = accordion
		loginAs("sc.accordion");
		ScUi.openMenu(app);
		assertTrue(ScUi.onScreen(app, "Sc menu"));
		// Only module headers show at first; "Sc A" belongs to the folded "Sc menu" module.
		assertFalse("a module's flows start folded", ScUi.onScreen(app, "Sc A"));
		ScUi.tap(app, "Sc menu");
		// the module's flows unfold under it; the other modules stay folded
		assertTrue(ScUi.onScreen(app, "Sc A"));
		assertFalse(ScUi.onScreen(app, "New contact"));
		// Tapping another module header unfolds it and folds "Sc menu" again, so only one module
		// is open at a time.
		ScUi.tap(app, "Main menu");
		assertTrue("opening one module folds the other", ScUi.onScreen(app, "New contact"));
		assertFalse(ScUi.onScreen(app, "Sc A"));
		ScUi.tap(app, "Sc menu");
		ScUi.tap(app, "Sc A");
		// A flow picked from the accordion runs like any menu flow: its name becomes the title and
		// its form shows.
		assertEquals("Sc A", ScUi.title(app));
		assertTrue(ScUi.onScreen(app, "Sc note"));
	}

	@Test
	public void modalShowsTheFormInADialogWithBackAndClose() {
		app = new AppDriver();
		login("demo", "demo123");
		ScUi.menu(app, "Sc L modal");
		// The modal is found as the dialog that contains the form's field "Sc note".
		View dialog = ScUi.dialogWith(app, "Sc note");
		assertNotNull(dialog);
		assertNotNull(ScUi.text(dialog, "Sc L modal"));
		assertNotNull(ScUi.text(dialog, "Close"));
		// the second next flow continues in the dialog, which then offers Back
		ScUi.tap(app, "Sc B");
		// The dialog is looked up again after each step, since the shown dialog may be rebuilt.
		dialog = ScUi.dialogWith(app, "Sc note");
		assertNotNull(ScUi.text(dialog, "Sc B"));
		// Back inside the dialog returns to the first flow of the modal, not to the main screen.
		ScUi.tap(app, "Back");
		dialog = ScUi.dialogWith(app, "Sc note");
		assertNotNull(ScUi.text(dialog, "Sc L modal"));
		ScUi.tap(app, "Close");
		assertNull(ScUi.dialogWith(app, "Sc note"));
	}

	@Test
	public void loginScreenShowsLogoRecoveryAndSettings() {
		app = new AppDriver();
		// The login screen has no action bar.
		assertFalse(app.activity.getSupportActionBar().isShowing());
		EditText password = (EditText) app.find("Password");
		ImageView logo = ScUi.image(decor(), com.pelrizo.more.channel.javaandroid.DrawableIds.splash_screen_logo);
		assertNotNull("the logo", logo);
		// The password field lies inside the logo's parent, so logo and form share one container
		// with the logo above.
		assertTrue("above the form", ScUi.isInside(password, (View) logo.getParent()));
		assertNotNull("the settings button under the form", ScUi.image(decor(), com.pelrizo.more.channel.javaandroid.DrawableIds.settings_icon));
		// the recovery button beside the password asks for user and e-mail
		View help = (View) ScUi.image(decor(), com.pelrizo.more.channel.javaandroid.DrawableIds.ico_help).getParent();
		// The help button sits inside the password field's parent, beside it.
		assertTrue(ScUi.isInside(help, (View) password.getParent()));
		help.performClick();
		app.settle();
		View dialog = ScUi.dialogWith(app, "Recover Password");
		assertNotNull(dialog);
		int inputs = 0;
		for (View v : AppDriver.all(dialog))
			if (v instanceof EditText)
				inputs++;
		// The framework's recovery dialog asks for two inputs, user and e-mail; the app's own
		// login layout asks for one (ScLayoutsTest).
		assertEquals(2, inputs);
	}

	@Test
	public void guestPanelRunsTheLoginExecFlow() {
		// sc.guest's settings: login.exec = sc.l.blank, shown in the guest layout
		loginAs("sc.guest");
		assertTrue(ScUi.onScreen(app, "Sc note"));
		// While the guest flow runs there is no drawer, so no main screen yet.
		assertNull(ScUi.drawer(app));
		ScUi.tap(app, "Sc end");
		assertNotNull("the main screen follows", ScUi.drawer(app));
	}

	@Test
	public void headerPanelDropsFromTheTopWithClose() {
		app = new AppDriver();
		login("demo", "demo123");
		ScUi.menu(app, "Sc L header");
		// Advancing the clock by a second lets the panel's drop-in animation finish before it is
		// measured.
		ScUi.advance(app, 1000);
		View note = ScUi.text(decor(), "Sc note");
		assertNotNull(note);
		View panel = ScUi.panelOf(note);
		// The framework's header panel starts at the left edge, with margin 0; the app's header
		// has a 15 dp margin (ScLayoutsTest).
		assertEquals(0, ((android.widget.FrameLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
		ScUi.tap(app, "Close");
		// The close animation runs too before the form is checked as gone.
		ScUi.advance(app, 1000);
		assertFalse(ScUi.onScreen(app, "Sc note"));
	}
}
