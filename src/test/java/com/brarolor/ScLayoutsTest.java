package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrizo.more.util.java.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each registered layout, reached as a user does: logged in, a flow of the side menu whose
 * "layout" property names the layout (the main screen's layouts through layout.type, the guest
 * screen through login.exec). The flows are the sc.l.* rows of the gateway stand-in's model, all on
 * the form "Sc form" and linked to "Sc end", a flow without a form that ends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class ScLayoutsTest extends AppTestBase {
	/** Logs in and opens the flow "Sc L <layout>" from the side menu. */
	@Override
	protected void open(String layout) {
		start();
		ScUi.menu(app, "Sc L " + layout);
	}

	/** Logs in as a user whose own settings (UserSetting rows of the stand-in) come with the login. */
	private void loginAs(String user) {
		app = new AppDriver();
		Settings.setValue("login.userSettings", true);
		app.login(user, "sc123");
	}

	/** The dialog that shows the flow's form, with its field; the activity's screen does not. */
	private View dialog() {
		View dialog = ScUi.dialogWith(app, "Sc note");
		assertNotNull("the form shows in a window of its own", dialog);
		assertFalse(ScUi.onScreen(app, "Sc note"));
		return dialog;
	}

	@Test
	public void fieldLayoutEmbedsTheFieldsFlow() {
		open("field");
		// the runFlow field of "Sc group form" runs its flow in a field layout inside itself
		assertTrue(ScUi.onScreen(app, "Sc group form"));
		View inner = ScUi.text(decor(), "Sc inner note");
		assertNotNull(inner);
		View body = ScUi.ancestorNamed(inner, "GroupLayout");
		assertNotNull("the embedded form lies in the runFlow field's body", body);
		assertTrue("inside the group form", ScUi.isInside(body, ScUi.ancestorNamed(ScUi.text(decor(), "Sc group form"), "ExpandableContentLayout")));
		assertEquals("Sc L field", ScUi.title(app));
	}

	@Test
	public void blankShowsTheFormAlone() {
		open("blank");
		assertTrue(ScUi.onScreen(app, "Sc note"));
		assertNull("no side menu", ScUi.drawer(app));
		// the next flow is a button under the form; it ends the flow, and the main screen is back
		ScUi.tap(app, "Sc end");
		assertFalse(ScUi.onScreen(app, "Sc note"));
		assertNotNull(ScUi.drawer(app));
	}

	@Test
	public void stackIsASideMenuScreenOverTheMain() {
		start();
		String landing = ScUi.title(app);
		DrawerLayout main = ScUi.drawer(app);
		ScUi.menu(app, "Sc L stack");
		DrawerLayout stack = ScUi.drawer(app);
		assertNotNull(stack);
		assertNotSame(main, stack);
		assertEquals("Sc L stack", ScUi.title(app));
		assertTrue(ScUi.onScreen(app, "Sc note"));
		assertTrue(ScUi.options(app).contains("Sc end"));
		// back on its first form opens its own side menu
		ScUi.back(app);
		ScUi.slide(app, stack);
		assertTrue(stack.isDrawerOpen(android.view.Gravity.START));
		// its flow's end brings the main screen back, with its title
		ScUi.option(app, "Sc end");
		assertSame(main, ScUi.drawer(app));
		assertEquals(landing, ScUi.title(app));
		View title = ScUi.text(decor(), landing);
		assertNotNull(ScUi.ancestor(title, android.support.v7.widget.Toolbar.class));
	}

	@Test
	public void modalIsBrarolorsFullScreenDialog() {
		open("modal");
		View dialog = dialog();
		assertNotNull("the title shows in the dialog's bar", ScUi.text(dialog, "Sc L modal"));
		// the next flow is the bar's text button; it ends the flow and the dialog
		ScUi.tap(app, "Sc end");
		assertNull(ScUi.dialogWith(app, "Sc note"));

		// the back arrow of the bar closes it too
		ScUi.menu(app, "Sc L modal");
		dialog = dialog();
		((ViewGroup) dialog.findViewById(com.brarolor.resources.ViewIds.topLayoutDialog)).getChildAt(0).performClick();
		app.settle();
		assertNull(ScUi.dialogWith(app, "Sc note"));
	}

	@Test
	public void alertIsADialogWithCancel() {
		open("alert");
		View dialog = dialog();
		assertNotNull(ScUi.text(dialog, "Sc L alert"));
		assertNotNull(ScUi.text(dialog, "Sc end"));
		ScUi.tap(app, "Cancel");
		assertNull(ScUi.dialogWith(app, "Sc note"));
	}

	@Test
	public void helpIsADialogWithClose() {
		open("help");
		View dialog = dialog();
		assertNotNull(ScUi.text(dialog, "Sc L help"));
		ScUi.tap(app, "Sc end");
		assertNull(ScUi.dialogWith(app, "Sc note"));
		ScUi.menu(app, "Sc L help");
		dialog();
		ScUi.tap(app, "Close");
		assertNull(ScUi.dialogWith(app, "Sc note"));
	}

	@Test
	public void unlockCannotBeDismissed() {
		open("unlock");
		View dialog = dialog();
		assertNull("no close button", ScUi.text(dialog, "Close"));
		ScUi.backKey(app, dialog);
		assertSame("the back key leaves it", dialog, ScUi.dialogWith(app, "Sc note"));
		// only the flow ends it
		ScUi.tap(app, "Sc end");
		assertNull(ScUi.dialogWith(app, "Sc note"));
	}

	@Test
	public void loginModalShowsTheLogoAboveTheForm() {
		open("loginmodal");
		View dialog = dialog();
		assertNull("no title", ScUi.text(dialog, "Sc L loginmodal"));
		ViewGroup form = (ViewGroup) ScUi.text(dialog, "Sc form").getParent();
		while (!(form.getChildAt(0) instanceof ImageView))
			form = (ViewGroup) form.getParent();
		assertEquals(com.brarolor.resources.DrawableResources.splash_screen_logo, shadowOf(((ImageView) form.getChildAt(0)).getDrawable()).getCreatedFromResId());
		ScUi.tap(app, "Close");
		assertNull(ScUi.dialogWith(app, "Sc note"));
	}

	@Test
	public void notificationWaitsBehindAFloatingButton() {
		open("notification");
		assertNull("no dialog before the button is tapped", ScUi.dialogWith(app, "Sc note"));
		View button = ScUi.lastChild(decor());
		assertTrue(button instanceof android.widget.Button);
		ScUi.touch(app, button);
		View dialog = dialog();
		assertNotNull(ScUi.text(dialog, "Sc L notification"));
		ScUi.tap(app, "Cancel");
		assertNull(ScUi.dialogWith(app, "Sc note"));
		assertNull("the button goes with it", button.getParent());
	}

	@Test
	public void sliderSlidesInFromTheRight() {
		open("slider");
		ScUi.advance(app, 1000);
		assertTrue(ScUi.onScreen(app, "Sc note"));
		View panel = ScUi.panelOf(ScUi.text(decor(), "Sc note"));
		int width = com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils.getScreenSizePx(app.activity).x;
		assertEquals(width - (int) (width * 0.6f), ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin);
		ScUi.tap(app, "Close");
		ScUi.advance(app, 1000);
		assertFalse(ScUi.onScreen(app, "Sc note"));
	}

	@Test
	public void headerIsBrarolorsBottomMarginPanel() {
		open("header");
		ScUi.advance(app, 1000);
		assertTrue(ScUi.onScreen(app, "Sc note"));
		assertFalse("the close bar is hidden", ScUi.onScreen(app, "Close"));
		View panel = ScUi.panelOf(ScUi.text(decor(), "Sc note"));
		assertEquals(com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper.dpToPxInt(15, app.activity), ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin);
		// a tap beside the panel closes it
		((View) panel.getParent()).performClick();
		ScUi.advance(app, 1000);
		assertFalse(ScUi.onScreen(app, "Sc note"));
	}

	@Test
	public void footerSitsAtTheBottom() {
		open("footer");
		ScUi.advance(app, 1000);
		assertTrue(ScUi.onScreen(app, "Sc note"));
		View panel = ScUi.panelOf(ScUi.text(decor(), "Sc note"));
		assertEquals(android.view.Gravity.BOTTOM, ((android.widget.FrameLayout.LayoutParams) panel.getLayoutParams()).gravity);
		ScUi.tap(app, "Close");
		ScUi.advance(app, 1000);
		assertFalse(ScUi.onScreen(app, "Sc note"));
	}

	@Test
	public void actionBarHoldsTheForm() {
		open("actionBar");
		View note = ScUi.text(decor(), "Sc note");
		assertNotNull(note);
		assertNotNull("the form lies in the action bar", ScUi.ancestor(note, android.support.v7.widget.Toolbar.class));
		// its flow ends with its next flow, and the main screen's title comes back
		ScUi.tap(app, "Sc end");
		assertFalse(ScUi.onScreen(app, "Sc note"));
		View title = ScUi.text(decor(), ScUi.title(app));
		assertNotNull(title);
		assertNotNull(ScUi.ancestor(title, android.support.v7.widget.Toolbar.class));
	}

	@Test
	public void modalFullScreenCoversTheContent() {
		open("modalFullScreen");
		View note = ScUi.text(decor(), "Sc note");
		assertNotNull(note);
		assertNull("not inside the main screen's drawer", ScUi.ancestor(note, DrawerLayout.class));
		assertTrue(ScUi.onScreen(app, "Sc L modalFullScreen"));
		ScUi.back(app);
		assertFalse(ScUi.onScreen(app, "Sc note"));
	}

	@Test
	public void floatingActionOpensFromItsButton() {
		open("floatingAction");
		assertFalse("the form waits behind the button", ScUi.onScreen(app, "Sc note"));
		View button = ScUi.lastChild(decor());
		while (!(button instanceof android.widget.Button))
			button = ScUi.previousSibling(button);
		ScUi.touch(app, button);
		assertTrue(ScUi.onScreen(app, "Sc note"));
		assertEquals(View.GONE, button.getVisibility());
		// back closes the form and brings the button back
		ScUi.back(app);
		assertFalse(ScUi.onScreen(app, "Sc note"));
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void loginLayoutIsBrarolorsOrangeScreen() {
		app = new AppDriver();
		// the login screen itself: orange, and its recovery asks for the user only (its screen
		// view's tracking: ServicesTest)
		View content = ((ViewGroup) decor().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.activity.getResources().getColor(com.brarolor.resources.ColorResources.orange_EA571B_color), ((android.graphics.drawable.ColorDrawable) content.getBackground()).getColor());
		View help = (View) ScUi.image(decor(), com.pelrizo.more.channel.javaandroid.DrawableIds.ico_help).getParent();
		help.performClick();
		app.settle();
		View recover = ScUi.dialogWith(app, "Recover Password");
		int inputs = 0;
		for (View v : AppDriver.all(recover))
			if (v instanceof android.widget.EditText)
				inputs++;
		assertEquals(1, inputs);
		ScUi.tap(app, "Cancel");

		// a flow in the login layout
		app.login("demo", "demo123");
		ScUi.menu(app, "Sc L login");
		assertTrue(ScUi.onScreen(app, "Sc note"));
		assertFalse("no action bar", app.activity.getSupportActionBar().isShowing());
		assertNull(ScUi.drawer(app));
		ImageView logo = ScUi.image(decor(), com.brarolor.resources.DrawableResources.splash_screen_logo);
		assertTrue("the logo heads the form", ScUi.isInside(ScUi.text(decor(), "Sc note"), (View) logo.getParent()));
		ScUi.tap(app, "Sc end");
		assertFalse(ScUi.onScreen(app, "Sc note"));
		assertNotNull("the main screen is back", ScUi.drawer(app));
		assertTrue(app.activity.getSupportActionBar().isShowing());
	}

	@Test
	public void guestLayoutRunsTheLoginExecFlowBeforeTheMainScreen() {
		// sc.guest's settings: login.exec = sc.l.blank
		loginAs("sc.guest");
		// login.exec runs in the guest layout (login.exec.layout.type, "guest" when unset)
		assertTrue(ScUi.onScreen(app, "Sc note"));
		assertNull("no main screen yet", ScUi.drawer(app));
		assertFalse(app.activity.getSupportActionBar().isShowing());
		ScUi.tap(app, "Sc end");
		assertNotNull("the main screen follows", ScUi.drawer(app));
		assertFalse(ScUi.onScreen(app, "Sc note"));
	}

	@Test
	public void brarolorLayoutSwapsTheNavigationIcons() {
		// sc.brarolor's settings: layout.type = brarolor
		loginAs("sc.brarolor");
		assertNotNull(ScUi.drawer(app));
		android.support.v7.widget.Toolbar bar = ScUi.toolbar(app);
		assertEquals(com.brarolor.resources.DrawableResources.icon_navigation_menu, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
		ScUi.menu(app, "Sc A");
		ScUi.option(app, "Sc B");
		assertEquals("Sc B", ScUi.title(app));
		assertEquals("a second form: the arrow back", com.brarolor.resources.DrawableResources.ic_arrow_back_white, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
	}

	@Test
	public void doubleLayerIsTheMainScreenWithItsOwnLook() {
		// sc.double's settings: layout.type = doublelayer, layout.doublelayer.backgroundColors = #112233
		loginAs("sc.double");
		DrawerLayout drawer = ScUi.drawer(app);
		assertNotNull(drawer);
		android.graphics.drawable.GradientDrawable look = (android.graphics.drawable.GradientDrawable) drawer.getChildAt(0).getBackground();
		assertEquals(android.graphics.Color.parseColor("#112233"), look.getColors()[0]);
		ScUi.menu(app, "Sc A");
		assertEquals("Sc A", ScUi.title(app));
		assertTrue(ScUi.onScreen(app, "Sc note"));
		// a cancelable overlay over it sits on the window, not inside the double-layer screen
		ScUi.menu(app, "Sc L slider");
		ScUi.advance(app, 1000);
		View panel = null;
		for (View v : AppDriver.all(decor()))
			if (v.getClass().getSimpleName().equals("SlidingPanel"))
				panel = v;
		assertNotNull(panel);
		for (Object p = panel.getParent(); p instanceof View; p = ((View) p).getParent())
			assertNotSame(drawer, p);
	}
}
