/*
 * Drives the running MOREActivity on Robolectric as a user would. Views are found by their shown
 * text or their hint across every window, and the driver types into them, taps them, picks list
 * rows and runs toolbar actions. Every action ends with settle. settle keeps serving the main
 * looper until neither that looper nor any other thread is working in the app's code. Taps first
 * go through pace, which spaces them a second apart by the wall clock so that the app's double-tap
 * guards do not drop them. Callers use find, texts and views to check what is shown.
 */
package com.brarolor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Drives the running app as a user does: finds views by their text or hint, types and taps. */
public class AppDriver {
	public final MOREActivity activity;
	/** The activity's life cycle, as the host drives it (pause, resume, new intents). */
	public final org.robolectric.android.controller.ActivityController<MOREActivity> controller;

	public AppDriver() {
		// setup runs the activity through create, start and resume before the first settle.
		controller = Robolectric.buildActivity(MOREActivity.class).setup();
		activity = controller.get();
		settle();
	}

	/** Launches MOREActivity with the intent the host starts it with (a notification's tap, ...). */
	public AppDriver(android.content.Intent intent) {
		controller = Robolectric.buildActivity(MOREActivity.class, intent).setup();
		activity = controller.get();
		settle();
	}

	/**
	 * Runs the main looper until the app has been quiet for 0.2 s: nothing due on the main looper and
	 * no other thread running the app's code or sleeping briefly within it (30 s at most).
	 */
	public void settle() {
		// Hard limit of 30 s so that an app that never goes quiet cannot hang the test.
		long end = System.currentTimeMillis() + 30000;
		// quiet counts checks in a row that found nothing to do, and any busy check resets it to
		// 0. Ten checks with 20 ms sleeps between them is the 0.2 s of quiet.
		for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			quiet = busy() ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Runs whatever another thread posted during the last sleep.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The app's code that sleeps for long by design: background sync's pauses, the idle check's, the
	 * session cache collector's, a slideshow's timer and the fingerprint dialog waiting for a finger.
	 */
	private static final List<String> LONG_SLEEPS = java.util.Arrays.asList("BackgroundSyncWorker.run", "LoginChannel.onIdle",
			"SessionCache.runCollector", "RepeatingTask.run", "FingerprintAuth.saveAndReturn");

	/**
	 * Whether the main looper has work due or another thread is in the app's code, running, blocked or
	 * sleeping briefly (a wait without a time limit waits for the user or the main looper).
	 */
	private static boolean busy() {
		// Work due on the main looper counts as busy by itself.
		if (!org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle())
			return true;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = e.getKey().getState();
			// A thread waiting with no time limit is waiting for the user or the main looper, so
			// it cannot make progress by itself.
			if (e.getKey() == Thread.currentThread() || state == Thread.State.WAITING)
				continue;
			// Frames run from the innermost outwards, so the first frame in the app's packages is
			// where that thread currently is in the app.
			for (StackTraceElement frame : e.getValue())
				if (frame.getClassName().startsWith("com.pelrizo") || frame.getClassName().startsWith("com.brarolor.")) {
					// Builds the simple class name and method, e.g. "BackgroundSyncWorker.run" for
					// a frame of com.pelrizo...BackgroundSyncWorker.run, to match LONG_SLEEPS.
					String name = frame.getClassName().substring(frame.getClassName().lastIndexOf('.') + 1) + "." + frame.getMethodName();
					if (state != Thread.State.TIMED_WAITING || !LONG_SLEEPS.contains(name))
						return true;
					// Only the innermost app frame decides for this thread; a long sleep there is
					// not work.
					break;
				}
		}
		return false;
	}

	/** When the last tap came, by the wall clock. */
	private long tapped;

	/**
	 * Waits a user's second since the last tap, running the main looper: by the wall clock, the app
	 * drops a tap within 500 ms of the one before (LayoutEventHandler), on the same button or field
	 * within a second (ActionBase, FormField).
	 */
	public void pace() {
		// On the first call tapped is 0, so this returns at once.
		while (System.currentTimeMillis() < tapped + 1000) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Recorded after the wait, so the next tap is spaced from this one.
		tapped = System.currentTimeMillis();
	}

	/** Every window's views: the activity's, and dialogs' and pop-ups' on top of it. */
	public List<View> views() {
		// Views come window by window in the order windows returns them, each window depth-first.
		List<View> out = new ArrayList<>();
		for (View root : windows())
			out.addAll(all(root));
		return out;
	}

	/** The roots of all windows: the activity's first, then dialogs and pop-ups. */
	@SuppressWarnings("unchecked")
	static List<View> windows() {
		try {
			// WindowManagerGlobal keeps every added window's root view in its private mViews list,
			// which is read here by reflection.
			java.lang.reflect.Field field = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
			field.setAccessible(true);
			// Copies the list so that windows opened or closed while the caller iterates do not
			// change it.
			return new ArrayList<>((List<View>) field.get(android.view.WindowManagerGlobal.getInstance()));
		} catch (ReflectiveOperationException e) {
			// A missing field makes every lookup impossible, so the test stops here.
			throw new IllegalStateException(e);
		}
	}

	/** The view and every view inside it, in layout order. */
	static List<View> all(View root) {
		List<View> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<View> out) {
		// Pre-order: a parent comes before its children, and children come in child-index order.
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The texts shown, editors as [hint]. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (View v : views()) {
			// Editors are listed by hint whether shown or not, so a failure message also names
			// hidden fields.
			if (v instanceof EditText)
				texts.add("[" + ((EditText) v).getHint() + "]");
			else if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
				texts.add(((TextView) v).getText().toString());
		}
		return texts;
	}

	/**
	 * Returns the first shown view in views order whose text equals the given text, or an editor
	 * whose hint equals it. A null hint compares as "null".
	 */
	public TextView find(String text) {
		for (View v : views())
			if (v instanceof TextView && v.isShown() && (text.contentEquals(((TextView) v).getText())
					|| v instanceof EditText && text.equals(String.valueOf(((EditText) v).getHint()))))
				return (TextView) v;
		// The message lists everything on screen to help locate a wrong text.
		throw new AssertionError("No '" + text + "' in " + texts());
	}

	public void type(String hint, String value) {
		// Sets the text directly and so does not pace; only taps are spaced.
		find(hint).setText(value);
		settle();
	}

	public void tap(String text) {
		View v = find(text);
		// Climbs from the text to the nearest clickable ancestor, as a finger on a label reaches
		// its button. It stops at the window root if none is clickable.
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		pace();
		v.performClick();
		settle();
	}

	/** A screenshot of the activity's window (needs native graphics). */
	public void screenshot(String file) {
		// The size of the decor view comes from the last layout pass.
		View root = activity.getWindow().getDecorView();
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the side menu with the action bar's home button and runs the item with this text. */
	public void menu(String item) {
		for (View v : views())
			if (v instanceof android.widget.ImageButton && v.getParent() instanceof android.support.v7.widget.Toolbar) {
				pace();
				v.performClick();
				settle();
				break;
			}
		tap(item);
	}

	/** Taps the row with this text of a list (a dialog's items or a ListView) through its adapter view. */
	public void choose(String text) {
		View v = find(text);
		// Climbs until the parent is the list, so v is the row the adapter knows.
		while (!(v.getParent() instanceof android.widget.AdapterView))
			v = (View) v.getParent();
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
		int position = list.getPositionForView(v);
		pace();
		// Goes through the list's item listener, as a row selection does, not through a click on
		// the row view.
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Runs the action bar's item with this title (shown as a button or in the overflow menu). */
	public void action(String title) {
		for (View v : views())
			if (v instanceof android.support.v7.widget.Toolbar) {
				// Holds the toolbar's items, both those shown as buttons and those in the
				// overflow.
				android.view.Menu menu = ((android.support.v7.widget.Toolbar) v).getMenu();
				for (int i = 0; i < menu.size(); i++)
					if (title.contentEquals(menu.getItem(i).getTitle())) {
						pace();
						// Flag 0 runs the item as if chosen from the menu.
						menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
						settle();
						return;
					}
			}
		throw new AssertionError("No action '" + title + "'");
	}

	/** The view whose content description is this text (fields carry their code there). */
	public View byDescription(String text) {
		for (View v : views())
			if (text.contentEquals(String.valueOf(v.getContentDescription())))
				return v;
		throw new AssertionError("No view described '" + text + "' in " + texts());
	}

	/**
	 * Each step settles, and tap paces before pressing Enter.
	 */
	public void login(String user, String password) {
		type("E-Mail", user);
		type("Password", password);
		tap("Enter");
	}

	/**
	 * Stops the session's background sync worker. Left running, it outlives the test and keeps the
	 * next test's app from starting its own (SyncChannel's worker is static). It runs on another
	 * thread while the main looper is served: the worker may be waiting for the main thread.
	 */
	public void stopBackgroundSync() {
		// The stop call runs on its own thread while this one keeps serving the main looper, so a
		// worker waiting for the main thread can still finish.
		Thread stop = new Thread(() -> com.pelrizo.more.channel.database.SyncChannel.stopBackgroundSync(
				((com.pelrizo.more.channel.javaandroid.ChannelApplication) activity.getApplication()).getChannelInstance()));
		stop.start();
		List<Thread> threads = new ArrayList<>();
		threads.add(stop);
		// Also waits for the worker threads themselves, found by name.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("Background Sync".equals(t.getName()))
				threads.add(t);
		// the worker ends at its next sleep; until then it could still end a new app's worker
		for (Thread t : threads)
			for (int i = 0; i < 250 && t.isAlive(); i++) {
				ShadowLooper.idleMainLooper();
				try {
					t.join(40);
				} catch (InterruptedException e) {
					return;
				}
			}
	}
}
