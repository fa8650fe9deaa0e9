/*
 * Robolectric tests for four field types, each on its own form reached from the menu after
 * start(), with GaItem rows inserted first wherever the field lists them. Selection tests end on
 * the picked form: picked() checks that form is showing before it reads the chosen value. The pie
 * chart test reads the chart's private slice and touch-box bounds by reflection, and draws the
 * chart before each read so the bounds match what is drawn. Touches are built as down and up
 * events at the same point.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.calendar.CalendarDay;
import com.pelrizo.more.channel.javaandroid.fields.calendar.DayPickerView;
import com.pelrizo.more.channel.javaandroid.fields.controls.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Field types of list D, each on a form of a "ga" flow of the menu over GaItem rows: an attachment
 * shown by its name and opened on a tap, Brarolor's calendar whose event picked in the day view
 * reaches "ga Picked", a pie chart whose slice picked through its touch box reaches "ga Picked",
 * and a time span shown in its format whose typed value reaches the server through "ga Send".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldTypesDTest extends AppTestBase {

	/** The shown views of this class inside the view, in layout order. */
	<T extends View> List<T> inside(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	static <T extends View> void collect(View v, Class<T> type, List<T> found) {
		// Only shown views count, so hidden pages or icons are never returned.
		if (type.isInstance(v) && v.isShown())
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, found);
	}

	<T extends View> T first(Class<T> type) {
		// Returns the first shown view of the class in app.views() order. On failure, the message
		// lists the screen texts, which show which form is up.
		for (View v : app.views())
			if (type.isInstance(v) && v.isShown())
				return type.cast(v);
		throw new AssertionError("No " + type.getSimpleName() + " in " + app.texts());
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same instant. Paired with an up event built the same
		// way at the same point, it reads as a tap.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** What the field of this code shows on "ga Picked". */
	String picked(String code) {
		// The screen texts are the failure message, so a wrong screen shows what was on it.
		assertTrue(app.texts().toString(), app.texts().contains("ga Picked"));
		return ((TextView) app.byDescription(code)).getText().toString();
	}

	@Test
	public void attachmentShowsTheServersFileAndOpensItOnTap() throws Exception {
		Dictionary2 file = new Hashtable();
		file.put("code", "AGA0000001");
		file.put("name", "notes.txt");
		file.put("data", "ga notes".getBytes(StandardCharsets.UTF_8));
		// The server holds the file before start, so it is there when the form loads it.
		StartApp.server.put("attachment", file);
		start();
		app.menu("ga Attach");
		TextView name = inside(app.byDescription("ga.att.doc"), TextView.class).get(0);
		assertEquals("notes.txt", name.getText().toString());
		app.tap("notes.txt");
		// the file, saved on the device, goes to the viewer the user chooses
		Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started activity is a chooser. The ACTION_VIEW intent rides in its extra and points
		// at a saved file, whose bytes are read back.
		Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertEquals("ga notes", new String(Files.readAllBytes(Paths.get(open.getData().getPath())), StandardCharsets.UTF_8));
	}

	@Test
	public void calendarHidesCreateAndSendsTheEventPickedInTheDayView() {
		start();
		// Today's date in the default time zone, so the event falls in the month the calendar
		// opens on and in today's cell.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		insert("GaItem", "code", "GA01", "name", "Standup", "startDate", today + " 10:00:00", "endDate", today + " 10:30:00");
		app.menu("ga Calendar");
		// an editable list offers a create icon in its header (beside its title, outside the field's
		// view); Brarolor's calendar hides it: the screen's icon is the calendar's today icon
		List<Object> icons = new ArrayList<>();
		for (ImageView icon : inside(app.activity.getWindow().getDecorView(), ImageView.class))
			icons.add(icon.getDrawable() == null ? 0 : Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(icons.toString(), app.texts().contains("Agenda") && icons.contains(DrawableIds.ic_today));
		assertFalse(icons.contains(DrawableIds.additem));
		// a tap on today's cell of the month shown opens the day with its event
		tapToday(inside(app.byDescription("ga.cal.list"), DayPickerView.class));
		app.tap("Standup");
		assertEquals("GA01", picked("ga.sel.cal"));
	}

	/** Taps today's cell on the month page that shows it. */
	void tapToday(List<DayPickerView> pages) {
		// Scans each month page on a 4-pixel grid for the point the page maps to today's day,
		// month and year. getMonth is compared with Calendar.MONTH as is.
		java.util.Calendar now = java.util.Calendar.getInstance();
		for (DayPickerView month : pages)
			for (int y = 0; y < month.getHeight(); y += 4)
				for (int x = 0; x < month.getWidth(); x += 4) {
					CalendarDay at = month.getDayAtPosition(x, y);
					if (at != null && at.getDay() == now.get(java.util.Calendar.DAY_OF_MONTH) && at.getMonth() == now.get(java.util.Calendar.MONTH)
							&& at.getYear() == now.get(java.util.Calendar.YEAR)) {
						touch(month, MotionEvent.ACTION_DOWN, x, y);
						touch(month, MotionEvent.ACTION_UP, x, y);
						app.settle();
						// Stops at the first matching point, so only one tap is made. If no page
						// has today's cell, the test fails.
						return;
					}
				}
		throw new AssertionError("No today");
	}

	@Test
	public void pieChartSendsTheSlicePickedThroughItsTouchBox() throws Exception {
		start();
		insert("GaItem", "code", "GA01", "name", "Anchor", "qty", "5");
		insert("GaItem", "code", "GA02", "name", "Bridge", "qty", "3");
		insert("GaItem", "code", "GA03", "name", "Castle", "qty", "2");
		insert("GaItem", "code", "GA04", "name", "Dune", "qty", "1");
		app.menu("ga Chart");
		PieChart pie = first(PieChart.class);
		// the top two (the category's "top") and the rest as "Other": Anchor 5, Bridge 3, Other 3
		draw(pie);
		// The first slice's bounds give the pie's centre and size for the angle math in
		// touchSlice.
		RectF area = ((RectF[]) field(pie, "sliceBounds"))[0];
		// the arrow starts on the first slice; a touch on the last one (at 310 degrees) turns it there
		touchSlice(pie, area, 310);
		// the box of the "Other" slice picks nothing
		tapBox(pie);
		assertFalse(app.texts().contains("ga Picked"));
		touchSlice(pie, area, 200);
		tapBox(pie);
		assertEquals("Bridge", picked("ga.sel.chart"));
	}

	static Object field(Object o, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Draws the chart as the screen does, so its touch box stands where the user sees it. */
	static void draw(View v) {
		v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/** A touch on the pie at this angle (clockwise from three o'clock), half way to its rim. */
	void touchSlice(PieChart pie, RectF area, double degrees) {
		draw(pie);
		// A quarter of the smaller side is half the radius, so the point lies mid-way between
		// centre and rim. For example, a 200 by 160 box gives r = 40.
		double r = Math.min(area.width(), area.height()) / 4;
		float x = (float) (area.centerX() + r * Math.cos(Math.toRadians(degrees)));
		// Screen y grows downward, so a positive sine moves the point down and angles run
		// clockwise.
		float y = (float) (area.centerY() + r * Math.sin(Math.toRadians(degrees)));
		touch(pie, MotionEvent.ACTION_DOWN, x, y);
		touch(pie, MotionEvent.ACTION_UP, x, y);
		app.settle();
	}

	/** Taps the touch box that names the slice the arrow points at. */
	void tapBox(PieChart pie) throws ReflectiveOperationException {
		draw(pie);
		// Entry 0 of touchBoxBounds is taken as the box that names the slice the arrow points at.
		RectF box = (RectF) ((Dictionary2) field(pie, "touchBoxBounds")).get(0);
		touch(pie, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
		touch(pie, MotionEvent.ACTION_UP, box.centerX(), box.centerY());
		app.settle();
	}

	@Test
	public void timeSpanShowsItsFormatAndSendsTheTypedSpan() {
		start();
		app.menu("ga Span");
		TextView span = (TextView) app.byDescription("ga.span.len");
		assertEquals("01:30", span.getText().toString());
		// The typed text is in milliseconds: 93,600,000 ms is 26 hours, which the row holds as one
		// day and two hours in d.hh:mm:ss form.
		span.setText("93600000");
		app.settle();
		app.action("ga Send");
		Sequence rows = StartApp.server.rows("GaItem");
		assertEquals(1, rows.count());
		assertEquals("1.02:00:00", ((Dictionary2) rows.get(0)).get("span"));
	}
}
