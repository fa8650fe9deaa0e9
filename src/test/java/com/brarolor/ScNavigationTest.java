/*
 * Checks flow navigation after a login. It follows next flows from FlowLink rows and drills into
 * child flows. It covers back, home and Up through the history, and the built-in actions that the
 * buttons of "Sc nav form" run. login() records the landing flow's title, so home and flow ends
 * can be compared against it. upShown reads the toolbar's navigation icon to tell whether a
 * previous form lies behind the current one.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.controls.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Flow navigation from the side menu: next flows by FlowLink rows, drill-down into child flows,
 * back, home and the history of a screen, and the built-in actions that buttons of a form run
 * (the buttons of "Sc nav form", whose action properties name them). The sc.* rows of the gateway
 * stand-in's model hold the flows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class ScNavigationTest extends AppTestBase {
	/** The title of the landing flow, shown right after the login. */
	String landing;

	private void login() {
		start();
		// Read right after the login, while the landing flow is still on screen.
		landing = ScUi.title(app);
	}

	/** Whether the action bar offers Up (a previous form) instead of the menu. */
	private boolean upShown() {
		// Any icon other than a BitmapDrawable created from navigation_bar_logo_mini counts as Up;
		// that logo marks the menu.
		return !(ScUi.toolbar(app).getNavigationIcon() instanceof android.graphics.drawable.BitmapDrawable)
				|| org.robolectric.Shadows.shadowOf(ScUi.toolbar(app).getNavigationIcon()).getCreatedFromResId() != com.pelrizo.more.channel.javaandroid.DrawableIds.navigation_bar_logo_mini;
	}

	@Test
	public void nextFlowsFollowTheFlowLinks() {
		login();
		ScUi.menu(app, "Sc A");
		// The next flows are offered in the order of their FlowLink rows.
		assertEquals(Arrays.asList("Sc B", "Sc pass"), ScUi.options(app));
		// a linked flow without a form runs through to its own next flow
		ScUi.option(app, "Sc pass");
		// Sc pass has no form, so it runs straight on to its own next flow, Sc C, whose form
		// shows.
		assertEquals("Sc C", ScUi.title(app));
		assertTrue(ScUi.onScreen(app, "Sc note"));
		assertTrue(ScUi.options(app).isEmpty());
		// Up is offered because Sc A's form stays in the history, while Sc pass left nothing on
		// it.
		assertTrue("Sc A lies behind", upShown());
	}

	@Test
	public void drillDownRunsTheFirstChildFlow() {
		login();
		ScUi.menu(app, "Sc parent");
		// Opening the parent runs its first child flow at once.
		assertEquals("Sc child one", ScUi.title(app));
		assertEquals(Arrays.asList("Sc child two"), ScUi.options(app));
		ScUi.option(app, "Sc child two");
		assertEquals("Sc child two", ScUi.title(app));
		// after the last child come the parent's next flows
		assertEquals(Arrays.asList("Sc end"), ScUi.options(app));
		ScUi.option(app, "Sc end");
		assertEquals("the ended flow gives way to the landing flow", landing, ScUi.title(app));
	}

	@Test
	public void backReturnsToThePreviousForm() {
		login();
		ScUi.menu(app, "Sc nav one");
		// A flow opened from the menu starts a history of its own, so its first form shows the
		// menu icon.
		assertFalse(upShown());
		ScUi.option(app, "Sc nav two");
		assertTrue(upShown());
		ScUi.back(app);
		assertEquals("Sc nav one", ScUi.title(app));
		assertFalse(upShown());
		// the form's own back button does the same
		ScUi.option(app, "Sc nav two");
		// The form's Go back button runs the same back action as the back key.
		ScUi.tap(app, "Go back");
		assertEquals("Sc nav one", ScUi.title(app));
		// on the first form back opens the menu instead
		DrawerLayout drawer = ScUi.drawer(app);
		ScUi.back(app);
		// slide finishes the drawer animation before its state is read.
		ScUi.slide(app, drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		// Opening the menu leaves the current flow in place.
		assertEquals("Sc nav one", ScUi.title(app));
	}

	@Test
	public void homeRunsTheLandingFlow() {
		login();
		ScUi.menu(app, "Sc nav one");
		ScUi.option(app, "Sc nav two");
		ScUi.tap(app, "Go home");
		assertEquals(landing, ScUi.title(app));
		// Home clears the history, so the landing flow shows without Up.
		assertFalse("a fresh history", upShown());
	}

	@Test
	public void historyKeepsEachFormOnce() {
		login();
		ScUi.menu(app, "Sc nav one");
		ScUi.option(app, "Sc nav two");
		ScUi.option(app, "Sc nav three");
		assertTrue(upShown());
		// coming back to a form drops what was visited after it
		ScUi.option(app, "Sc nav one");
		assertEquals("Sc nav one", ScUi.title(app));
		assertFalse(upShown());
		ScUi.option(app, "Sc nav two");
		// Back from two leads to one, not to three, showing three was dropped.
		ScUi.back(app);
		assertEquals("Sc nav one", ScUi.title(app));
	}

	@Test
	public void flowBackAsksBeforeDroppingChanges() {
		login();
		ScUi.menu(app, "Sc nav one");
		ScUi.option(app, "Sc nav two");
		// Typing into the form leaves unsaved changes, which makes back ask first.
		ScUi.typeInto(app, "Sc nav note", "typed");
		ScUi.back(app);
		View question = ScUi.dialogWith(app, "There are unsaved changes. Do you really wish to go back?");
		assertNotNull(question);
		ScUi.tap(app, "No");
		// Answering No keeps the form and its changes.
		assertEquals("Sc nav two", ScUi.title(app));
		ScUi.back(app);
		ScUi.tap(app, "Yes");
		assertEquals("Sc nav one", ScUi.title(app));
	}

	@Test
	public void menuBackLeavesTheFlow() {
		login();
		ScUi.menu(app, "Sc nav one");
		// the second next flow opens in a modal (the sc.nm.layout property of Sc nav one)
		ScUi.option(app, "Sc nav modal");
		View dialog = ScUi.dialogWith(app, "Sc nav modal");
		assertNotNull(dialog);
		// The button is clicked inside the dialog and settled, so the modal's flow can close
		// before the check.
		ScUi.text(dialog, "Go menuBack").performClick();
		app.settle();
		assertNull("the modal's flow is left", ScUi.dialogWith(app, "Sc nav modal"));
		assertEquals("Sc nav one", ScUi.title(app));
	}

	@Test
	public void refreshLayoutReloadsTheFormsLists() {
		login();
		ScUi.menu(app, "Sc nav one");
		assertFalse(ScUi.onScreen(app, "One"));
		// rows arrive, but the list shows what it loaded
		ScUi.tap(app, "Sync all");
		// Sync all stores rows, but the list keeps what it loaded until it is refreshed.
		assertFalse(ScUi.onScreen(app, "One"));
		ScUi.tap(app, "Refresh layout");
		assertTrue(ScUi.onScreen(app, "One"));
	}

	@Test
	public void refreshLayoutsRefreshesTheParentScreen() {
		login();
		ScUi.menu(app, "Sc nav one");
		ScUi.option(app, "Sc nav modal");
		View dialog = ScUi.dialogWith(app, "Sc nav modal");
		// Both buttons are in the modal, so the clicks go to the dialog's views.
		ScUi.text(dialog, "Sync all").performClick();
		app.settle();
		assertFalse(ScUi.onScreen(app, "One"));
		ScUi.text(dialog, "Refresh layouts").performClick();
		app.settle();
		// Refresh layouts reaches the screen behind the modal, which a single-layout refresh does
		// not.
		assertTrue("the main screen behind the modal reloaded", ScUi.onScreen(app, "One"));
	}

	@Test
	public void syncallSynchronizesAndRefreshesTheMenu() {
		login();
		ScUi.menu(app, "Sc nav one");
		// The badge of the sc.badge menu row is read while the flow is open.
		BadgeView badge = (BadgeView) decor().findViewWithTag("sc.badge").findViewById(java.lang.Integer.parseInt("9876"));
		assertEquals(0, badge.getBadge());
		ScUi.tap(app, "Sync all");
		// Sync all also refreshes the menu, so the badge counts the three new rows without
		// reopening it.
		assertEquals("the menu counts the synchronized rows", 3, badge.getBadge());
	}

	@Test
	public void exitLogsOut() {
		login();
		ScUi.menu(app, "Sc nav one");
		ScUi.tap(app, "Exit");
		// Only the login screen shows "Enter"; the screen's texts are the failure message.
		assertTrue(app.texts().toString(), app.texts().contains("Enter"));
		assertNull(ScUi.drawer(app));
	}

	@Test
	public void aFlowAfterTheDashboardStillOpensTheSideMenu() {
		login();
		ScUi.menu(app, "fa Dashboard");
		ScUi.menu(app, "fz Inputs");
		assertEquals("fz Inputs", ScUi.title(app));
		ScUi.openMenu(app);
		// Even after a second flow opened over the dashboard, openMenu still reaches the drawer.
		assertTrue(ScUi.drawer(app).isDrawerOpen(Gravity.START));
	}
}
