/*
 * Checks the main menu built from the model's modules and flows. It covers which flows the side
 * menu lists and their order in sections, the floating menu of the floatingmenu layout, and the
 * item badges that count entity rows. Menu rows are tagged with their flow's code, and row() finds
 * them by that tag on the decor view. Drawer and floating-menu animations are finished with slide
 * or a clock advance before their state is read.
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
import android.view.ViewGroup;

import com.pelrizo.more.channel.javaandroid.fields.controls.BadgeView;
import com.pelrizo.more.util.java.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main menu as Brarolor builds it from the model's modules and flows: the side menu of the
 * main screen, its consolidated list (SectionListForm), the floating menu and the badges of its
 * items. The sc.* rows of the gateway stand-in's model hold the flows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class ScMenuTest extends AppTestBase {

	/** The menu row of a flow: the view tagged with its code. */
	private View row(String code) {
		// findViewWithTag searches the whole decor view, so the row is found whether or not the
		// menu is open.
		View row = decor().findViewWithTag(code);
		// A missing row fails with its code rather than a null pointer later.
		assertNotNull("no menu row " + code, row);
		return row;
	}

	@Test
	public void sideMenuListsTheModelsFlowsAndRunsThem() {
		start();
		DrawerLayout drawer = ScUi.drawer(app);
		assertNotNull("the main screen (base) holds the menu in a drawer", drawer);
		assertFalse(ScUi.onScreen(app, "Sc A"));
		ScUi.openMenu(app);
		// openMenu toggles the drawer; here it opens it.
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertTrue(ScUi.onScreen(app, "New contact"));
		assertTrue(ScUi.onScreen(app, "Sc A"));
		// hidden flows (control 4), flows made invisible by a property, restricted flows and flows
		// outside modules are not listed
		assertFalse(ScUi.onScreen(app, "Sc hidden"));
		assertFalse(ScUi.onScreen(app, "Sc invisible"));
		assertFalse(ScUi.onScreen(app, "Sc sync"));
		assertFalse(ScUi.onScreen(app, "Sc end"));
		// below the flows, the channel's own item: Settings, as the model has settings flows (else Logout)
		assertNotNull(decor().findViewWithTag("MORE_settings"));
		assertNull(decor().findViewWithTag("MORE_logout"));

		ScUi.tap(app, "Sc A");
		// slide lets the drawer's close animation finish before isDrawerOpen is read.
		ScUi.slide(app, drawer);
		assertFalse("the menu closes", drawer.isDrawerOpen(Gravity.START));
		assertEquals("Sc A", ScUi.title(app));
		assertTrue(ScUi.onScreen(app, "Sc note"));

		// back on a first form opens the menu; the home button closes it
		ScUi.back(app);
		ScUi.slide(app, drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		// A second openMenu closes the open drawer.
		ScUi.openMenu(app);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
	}

	@Test
	public void consolidatedMenuGroupsMenuModuleSections() {
		start();
		ScUi.openMenu(app);
		// flows with a menu.module property come after the plain flows, in sections sorted by
		// the module's name, each sorted by order and closed by a divider
		ViewGroup items = (ViewGroup) row("sc.c3").getParent();
		int plain = items.indexOfChild(row("sc.a"));
		int a1 = items.indexOfChild(row("sc.c3"));
		int b1 = items.indexOfChild(row("sc.c2"));
		int b2 = items.indexOfChild(row("sc.c1"));
		assertTrue(plain < a1);
		// Section a holds only sc.c3, and one divider follows it: with sc.c3 at index 10, the
		// divider is 11 and sc.c2 is 12.
		assertEquals(a1 + 2, b1);
		assertEquals(b1 + 1, b2);
		// Rows carry their code as a tag; dividers carry none.
		assertNull("a divider closes section a", items.getChildAt(a1 + 1).getTag());
		assertNull("and section b", items.getChildAt(b2 + 1).getTag());
		// The divider after section b is the last child: in the example, sc.c1 at 13 and the
		// divider at 14 make 15 children.
		assertEquals(items.getChildCount() - 1, b2 + 1);
		ScUi.tap(app, "Sc sec b1");
		assertEquals("Sc sec b1", ScUi.title(app));
	}

	@Test
	public void floatingMenuFadesOverTheScreen() {
		app = new AppDriver();
		Settings.setValue("login.userSettings", true);
		// sc.float's settings: layout.type = floatingmenu
		app.login("sc.float", "sc123");
		// The floatingmenu layout has no drawer; the menu fades in over the screen.
		assertNull("no drawer", ScUi.drawer(app));
		assertFalse(ScUi.onScreen(app, "Sc A"));
		ScUi.openMenu(app);
		// The fade animation is finished before the rows are checked.
		ScUi.advance(app, 1000);
		assertTrue(ScUi.onScreen(app, "Sc A"));
		// a tap on the lower half beside the menu closes it
		View menu = ScUi.ancestor(row("sc.a"), android.widget.ScrollView.class);
		// The menu's floating root keeps the dim area that closes it as its last child.
		View dim = ScUi.lastChild(ScUi.floatingRoot(menu));
		dim.performClick();
		ScUi.advance(app, 1000);
		assertFalse(ScUi.onScreen(app, "Sc A"));
		// an item runs its flow and closes the menu
		ScUi.openMenu(app);
		ScUi.advance(app, 1000);
		ScUi.tap(app, "Sc A");
		ScUi.advance(app, 1000);
		assertEquals("Sc A", ScUi.title(app));
		assertTrue(ScUi.onScreen(app, "Sc note"));
		// A section item not picked stays hidden, showing the whole menu closed.
		assertFalse(ScUi.onScreen(app, "Sc sec b1"));
	}

	@Test
	public void badgesCountTheEntityRowsOfTheirFlows() {
		start();
		// Each row holds its BadgeView under the same id, so the row decides which flow's count is
		// read.
		BadgeView all = (BadgeView) row("sc.badge").findViewById(java.lang.Integer.parseInt("9876"));
		BadgeView red = (BadgeView) row("sc.badge.red").findViewById(java.lang.Integer.parseInt("9876"));
		assertEquals("no ScItem rows yet", 0, all.getBadge());
		// the rows come with a synchronization that refreshes the screens (invalidateLayouts)
		ScUi.menu(app, "Sc synchronize");
		ScUi.advance(app, 1000);
		// Three ScItem rows are counted, and the red-filtered badge counts two of them.
		assertEquals(3, all.getBadge());
		assertEquals("only the red ones", 2, red.getBadge());
	}
}
