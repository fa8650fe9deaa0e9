/*
 * Shared base for the app's Robolectric tests. start launches the app through AppDriver with
 * external storage mounted and logs in as demo, and the other helpers work on the resulting app
 * field. They read and write rows of the device database through the logged-in kernel's main form
 * and find values on screen by their label. Other helpers wait for text to show and tap list rows
 * or points on a map view. Tests must call start or open before any helper that uses app or
 * channel.
 */
package com.brarolor;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.DatabaseChannel;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.util.java.rules.QueryRules;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * What the app's tests share: the app started and logged in as demo, flows of the gateway
 * stand-in's model run from the side menu, what the screen shows, and the rows on the device and
 * on the server.
 */
abstract class AppTestBase {
	/**
	 * Set by start, or by a subclass's own login; null until then.
	 */
	protected AppDriver app;

	/** Starts the app, with external storage mounted as on a phone, and logs in. */
	protected void start() {
		// Done before the app starts, so the app sees mounted storage from its first launch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = new AppDriver();
		app.login("demo", "demo123");
	}

	/** Starts the app, logs in and runs the side menu's item. */
	protected void open(String menuItem) {
		start();
		app.menu(menuItem);
	}

	/** The FaItem rows the server also holds, stored on the device. */
	protected static void insertItems() {
		insert("FaItem", "code", "I01", "name", "Apple", "color", "red");
		insert("FaItem", "code", "I02", "name", "Banana", "color", "yellow");
		insert("FaItem", "code", "I03", "name", "Cherry", "color", "red");
	}

	/** Stores a row of the entity on the device: name, value, name, value... */
	protected static void insert(String entity, String... values) {
		Dictionary2 row = new Hashtable();
		// Takes the values in pairs, so ("code", "I01", "name", "Apple") gives code=I01 and
		// name=Apple. An odd count fails on the last name, which has no value.
		for (int i = 0; i < values.length; i += 2)
			row.put(values[i], values[i + 1]);
		// Needs a logged-in kernel, since it goes through its main form.
		new DatabaseChannel(channel().getMainForm()).insert(entity, row);
	}

	protected static MainKernel channel() {
		return ((ChannelApplication) RuntimeEnvironment.getApplication()).getChannelInstance();
	}

	/** The entity's rows on the device. */
	protected static Sequence deviceRows(String entity) {
		// An empty QueryRules puts no condition on the query.
		return new DatabaseChannel(channel().getMainForm()).findWhere(entity, new QueryRules());
	}

	/** The row whose column has the value, or null. */
	protected static Dictionary2 row(Sequence rows, String column, Object value) {
		for (int i = 0; rows != null && i < rows.count(); i++)
			if (value.equals(((Dictionary2) rows.get(i)).get(column)))
				return (Dictionary2) rows.get(i);
		return null;
	}

	/** The device's folder of the account's attachments. */
	protected static String attachments() {
		return LoginSession.accountAttachmentsPath(channel().getSession());
	}

	protected static void writeFile(String path, String text) throws IOException {
		// Creates missing parent folders first.
		Files.createDirectories(Paths.get(path).getParent());
		Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
	}

	protected static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/** The text shown right after the label: the value of a field. */
	protected String shown(String label) {
		// seen is true only while the shown text view just before is a label equal to the text
		// asked for. The next shown text view, editor or not, is returned.
		boolean seen = false;
		for (View v : app.views()) {
			if (!(v instanceof TextView) || !v.isShown())
				continue;
			if (seen)
				return ((TextView) v).getText().toString();
			// Editors never count as the label, even with equal text.
			seen = !(v instanceof EditText) && label.contentEquals(((TextView) v).getText());
		}
		throw new AssertionError("No '" + label + "' in " + app.texts());
	}

	/** The value of a field once it shows the expected one, or what it shows after about ten seconds. */
	protected String shownSoon(String label, String expected) {
		// The label must be shown before shown is called, because shown throws when it is missing.
		for (long end = System.currentTimeMillis() + 10000; !(app.texts().contains(label) && expected.equals(shown(label))) && System.currentTimeMillis() < end;)
			app.settle();
		// After the time limit this returns whatever is shown, or throws if the label is still
		// missing.
		return shown(label);
	}

	/** Types into the editor right after the label. */
	protected void typeAfter(String label, String value) {
		boolean seen = false;
		for (View v : app.views()) {
			// seen goes true at a matching label and false again at any other shown non-editor
			// text, so only an editor right after the label receives the value.
			if (v instanceof EditText && seen && v.isShown()) {
				((EditText) v).setText(value);
				app.settle();
				return;
			}
			if (v instanceof TextView && !(v instanceof EditText) && v.isShown())
				seen = label.contentEquals(((TextView) v).getText());
		}
		throw new AssertionError("No editor after '" + label + "' in " + app.texts());
	}

	/** Taps the list row that shows the text (its row, not the text's own view). */
	protected void tapRow(String text) {
		View v = app.find(text);
		// Climbs to the first view with a click listener. This may be the row even when the text
		// view itself is marked clickable, which tap would stop at.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		app.pace();
		v.performClick();
		app.settle();
	}

	/** Settles until the text shows, for at most about ten seconds. */
	protected List<String> waitFor(String text) {
		// Each pass settles fully before looking again.
		for (long end = System.currentTimeMillis() + 10000; !app.texts().contains(text) && System.currentTimeMillis() < end;)
			app.settle();
		return app.texts();
	}

	/** The activity's window. */
	protected View decor() {
		return app.activity.getWindow().getDecorView();
	}

	/** A finger tap on the map view at this place (the stand-in map maps degrees linearly to pixels). */
	protected void tapMap(com.google.android.gms.maps.MapView view, double latitude, double longitude) {
		com.google.android.gms.maps.model.CameraPosition camera = view.getMap().getCameraPosition();
		// Degrees per pixel for a 256-pixel world tile at this zoom, scaled by density. At zoom 0
		// and density 1 this is 360 / 256 = 1.40625.
		double degreesPerPixel = 360.0 / (256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom));
		float x = (float) (view.getWidth() / 2.0 + (longitude - camera.target.longitude) / degreesPerPixel);
		// Screen y grows downwards, so a higher latitude is subtracted.
		float y = (float) (view.getHeight() / 2.0 - (latitude - camera.target.latitude) / degreesPerPixel);
		long now = android.os.SystemClock.uptimeMillis();
		// A down and an up at the same spot, 50 ms apart, so the map sees a tap and not a drag.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		app.settle();
	}
}
