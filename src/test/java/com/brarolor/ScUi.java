/*
 * Finds and drives the running app's views in Robolectric tests. The lookups walk view trees from
 * AppDriver.all, or the window roots from AppDriver.windows, to find shown texts, images, the
 * drawer, the toolbar and dialogs. The actions then click these, send them key or touch events, or
 * run menu items. Every action ends with app.settle(), so the next lookup sees its outcome. The
 * pace, tap and menu wrappers first idle the main looper for 600 ms, so the looper clock moves
 * between user steps. Nothing here keeps state; the helpers read only the driver's activity and
 * the global window list.
 */
package com.brarolor;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Looks at the running app per window, for the screens, menus and navigation tests. */
class ScUi {
	/** The shown text view with this text under root, or null; a closed drawer shows nothing. */
	static TextView text(View root, String text) {
		// The first match in AppDriver.all order wins, so with duplicate texts the earlier view is
		// returned; contentEquals compares characters only, so a styled text with the same
		// characters matches too.
		for (View v : AppDriver.all(root))
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()) && !inClosedDrawer(v))
				return (TextView) v;
		return null;
	}

	private static boolean inClosedDrawer(View v) {
		// Walks up from v itself; a child of a DrawerLayout with a nonzero layout gravity is a
		// drawer, while the content child has gravity 0, and then the view counts as hidden
		// exactly when that drawer is not open; only the nearest drawer decides, and a view under
		// none reaches the root and gives false.
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent())
			if (c.getParent() instanceof DrawerLayout && ((DrawerLayout.LayoutParams) c.getLayoutParams()).gravity != 0)
				return !((DrawerLayout) c.getParent()).isDrawerOpen(c);
		return false;
	}

	/** The root of the window, other than the activity's, that shows this text, or null. */
	static View dialogWith(AppDriver app, String text) {
		// The activity's decor view is skipped, so only other windows such as dialogs count; the
		// first shown window in AppDriver.windows order that holds the text is returned.
		for (View root : AppDriver.windows())
			if (root != app.activity.getWindow().getDecorView() && root.isShown() && text(root, text) != null)
				return root;
		return null;
	}

	/** Whether the activity's window shows this text (drawers only while open). */
	static boolean onScreen(AppDriver app, String text) {
		// Goes through text, so a label inside a closed drawer counts as off screen.
		return text(app.activity.getWindow().getDecorView(), text) != null;
	}

	/** The side menu's drawer of the activity's screen, or null. */
	static DrawerLayout drawer(AppDriver app) {
		// The first DrawerLayout in traversal order; a screen with several returns the outermost
		// found first.
		for (View v : AppDriver.all(app.activity.getWindow().getDecorView()))
			if (v instanceof DrawerLayout)
				return (DrawerLayout) v;
		return null;
	}

	/** The nearest ancestor of v of this class, or null. */
	static <T> T ancestor(View v, Class<T> type) {
		// Starts at the parent, so v itself never matches; the root's parent is not a View, which
		// ends the loop with null.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (type.isInstance(p))
				return type.cast(p);
		return null;
	}

	/**
	 * The first Toolbar under the decor view; options, option and openMenu use the result without
	 * a null check, so on a screen without one they throw NullPointerException.
	 */
	static Toolbar toolbar(AppDriver app) {
		for (View v : AppDriver.all(app.activity.getWindow().getDecorView()))
			if (v instanceof Toolbar)
				return (Toolbar) v;
		return null;
	}

	/** The titles of the action bar's options menu items. */
	static List<String> options(AppDriver app) {
		// Hidden items are left out, and String.valueOf turns a null title into "null".
		List<String> out = new ArrayList<>();
		Menu menu = toolbar(app).getMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				out.add(String.valueOf(menu.getItem(i).getTitle()));
		return out;
	}

	/** Runs the options menu item with this title, as a tap on it in the action bar. */
	static void option(AppDriver app, String title) {
		// The search below ignores visibility, unlike options; performIdentifierAction with flags
		// 0 runs the item as a tap would, and a missing title throws with the visible titles in
		// the message.
		pace(app);
		Menu menu = toolbar(app).getMenu();
		for (int i = 0; i < menu.size(); i++)
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
				app.settle();
				return;
			}
		throw new AssertionError("No option '" + title + "' in " + options(app));
	}

	/** The title the action bar shows. */
	static String title(AppDriver app) {
		// Reads the activity's title, not the toolbar's text view; a null title reads as "null".
		return String.valueOf(app.activity.getTitle());
	}

	static void back(AppDriver app) {
		// Calls onBackPressed on the activity directly, so a dialog's own key handling is not
		// involved; backKey covers that case.
		pace(app);
		app.activity.onBackPressed();
		app.settle();
	}

	/** Presses the back key in a window (a dialog's own key handling). */
	static void backKey(AppDriver app, View root) {
		// Both the down and the up are sent because a dialog starts tracking the back key on the
		// down and acts on the tracked up; an up alone would be ignored.
		root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		app.settle();
	}

	/** A tap as a touch down and up on the view, for views that read touches rather than clicks. */
	static void touch(AppDriver app, View v) {
		// Both events share the down time; the point (1, 1) lies inside any view at least 2 pixels
		// wide and tall, and the up comes 50 ms after the down, short enough to count as a tap.
		long now = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		app.settle();
	}

	/** Lets time pass on the main looper (animations), then settles. */
	static void advance(AppDriver app, long millis) {
		// Moves the looper's clock on by millis and runs what came due in that time, e.g. 300 ms
		// lets a 250 ms animation finish.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
		app.settle();
	}

	static boolean isInside(View v, View ancestor) {
		// Starts at v itself, so a view is inside itself.
		for (Object p = v; p instanceof View; p = ((View) p).getParent())
			if (p == ancestor)
				return true;
		return false;
	}

	/** The nearest ancestor whose class has this simple name (for package-private classes). */
	static View ancestorNamed(View v, String simpleName) {
		// Matches by simple name because such classes cannot be named from this package; the first
		// match upward wins, and the root ends the search with null.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p.getClass().getSimpleName().equals(simpleName))
				return (View) p;
		return null;
	}

	static View lastChild(View root) {
		// Throws ClassCastException if root is no ViewGroup; with no children the index is -1 and
		// getChildAt gives null.
		ViewGroup g = (ViewGroup) root;
		return g.getChildAt(g.getChildCount() - 1);
	}

	static View previousSibling(View v) {
		// For a first child the index becomes -1 and getChildAt gives null.
		ViewGroup g = (ViewGroup) v.getParent();
		return g.getChildAt(g.indexOfChild(v) - 1);
	}

	/** The sliding panel of an overlay screen that holds this view. */
	static View panelOf(View v) {
		// Same walk as ancestorNamed with "SlidingPanel", but a view outside any panel fails the
		// test instead of giving null.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p.getClass().getSimpleName().equals("SlidingPanel"))
				return (View) p;
		throw new AssertionError("not in an overlay panel");
	}

	/** Lets the drawer's slide run to its end, frame by frame as drawing would drive it. */
	static void slide(AppDriver app, DrawerLayout drawer) {
		// 60 frames of 16 ms move the clock about 960 ms; after each one computeScroll lets the
		// drawer's settling step to the new clock, as drawing would.
		for (int i = 0; i < 60; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		app.settle();
	}

	/** Opens the side menu with the action bar's home button and lets the drawer slide open. */
	static void openMenu(AppDriver app) {
		// Only an ImageButton whose direct parent is the toolbar counts as the home button, so
		// image buttons nested deeper are skipped; if none is found nothing is clicked, and the
		// slide still runs when a drawer exists.
		pace(app);
		for (View v : AppDriver.all(toolbar(app)))
			if (v instanceof android.widget.ImageButton && v.getParent() == toolbar(app)) {
				v.performClick();
				break;
			}
		app.settle();
		if (drawer(app) != null)
			slide(app, drawer(app));
	}

	/** The image view under root showing this drawable resource, or null. */
	static ImageView image(View root, int resId) {
		// Matches on the resource id the Robolectric shadow recorded when the drawable was
		// created, so a view's drawable made another way does not match this resId.
		for (View v : AppDriver.all(root))
			if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null
					&& org.robolectric.Shadows.shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == resId)
				return (ImageView) v;
		return null;
	}

	/** The screen's root view that holds this view: the child of the activity's content frame. */
	static ViewGroup floatingRoot(View v) {
		// Walks up from v itself until the parent has id android.R.id.content, so v may itself be
		// the result; the cast throws if that child is no ViewGroup.
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent())
			if (((View) c.getParent()).getId() == android.R.id.content)
				return (ViewGroup) c;
		throw new AssertionError("not in the activity's content");
	}

	/** Types into the editor of the field with this label (a label is not its editor's hint). */
	static void typeInto(AppDriver app, String label, String value) {
		// The label's parent is taken as the field, and the first EditText under it gets the
		// value; a label not on screen makes text return null and this line throw
		// NullPointerException.
		View field = (View) text(app.activity.getWindow().getDecorView(), label).getParent();
		for (View v : AppDriver.all(field))
			if (v instanceof android.widget.EditText) {
				((android.widget.EditText) v).setText(value);
				app.settle();
				return;
			}
		throw new AssertionError("no editor for " + label);
	}

	/** A user's pace between two actions (AppDriver.pace); the looper's clock moves on too. */
	static void pace(AppDriver app) {
		// The 600 ms idle runs before app.pace, so pending work from the last action finishes
		// first.
		later(app);
		app.pace();
	}

	private static void later(AppDriver app) {
		// 600 ms of looper time; pace, tap and menu all pass through here, so each user step
		// starts on a later clock.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		app.settle();
	}

	static void tap(AppDriver app, String text) {
		later(app);
		app.tap(text);
	}

	static void menu(AppDriver app, String item) {
		later(app);
		app.menu(item);
	}
}
