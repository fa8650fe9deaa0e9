/*
 * Checks the chart field of "gb chart". After "gb Load" brings the rows, the test opens the chart
 * full screen, touches two slices with synthetic touch events, and reads the legend. It then
 * closes the full-screen view and checks that "gb picked" receives the last slice touched.
 * shownView finds the views the test acts on. touchPie turns an angle into window coordinates
 * around the pie's centre, so the order of the steps is fixed: load, open, expand, touch, close,
 * then run the next step.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.fields.controls.ExpandedView;
import com.pelrizo.more.channel.javaandroid.fields.controls.FullscreenButton;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie.PieChartView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The legacy chart container on the form of "gb chart", over the GbThing rows "gb Load" brings: its
 * pie, opened full screen, takes the slice the user touches, and the flow's next step "gb picked"
 * receives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FieldTypesFTest extends AppTestBase {

	<T extends View> T shownView(Class<T> type) {
		// Returns the first shown view of the requested type; on failure the AssertionError lists
		// the screen's texts so the state can be read from the report.
		for (View v : app.views())
			if (type.isInstance(v) && v.isShown())
				return type.cast(v);
		throw new AssertionError("No " + type.getSimpleName() + " in " + app.texts());
	}

	/** A finger put on the pie at this angle (clockwise from three o'clock), moved a little, lifted. */
	void touchPie(double degrees) {
		PieChartView2 pie = shownView(PieChartView2.class);
		int[] at = new int[2];
		pie.getLocationInWindow(at);
		// A radius of width/6 is a third of the half-width. With a 600 px wide pie, r = 100, and a
		// touch at 60 degrees lands 50 px right of the centre and about 86.6 px below it, because
		// screen y grows downward and that makes the angles run clockwise.
		double r = pie.getWidth() / 6.0;
		float x = (float) (at[0] + pie.getWidth() / 2.0 + r * Math.cos(Math.toRadians(degrees)));
		float y = (float) (at[1] + pie.getHeight() / 2.0 + r * Math.sin(Math.toRadians(degrees)));
		// The events go through the window's decor view rather than the pie itself, so they follow
		// the same dispatch path as a real finger through the full-screen hierarchy.
		View screen = app.activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The small 2 px by 1 px move between the down and up events makes the gesture a touch
		// with movement, not just a bare down and up.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 2, y + 1, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 2, y + 1, 0));
		app.settle();
	}

	@Test
	public void pieChartOpenedFullScreenGivesTheTouchedSliceToTheFlow() {
		start();
		app.menu("gb Load");
		app.menu("gb chart");
		shownView(FullscreenButton.class).performClick();
		app.settle();
		// the quantities summed by kind: stone 10 from three o'clock to 240 degrees, then tree 5
		assertTrue(app.texts().toString(), app.texts().contains("15"));
		touchPie(60);
		// the legend names the picked slice
		assertTrue(app.texts().toString(), app.texts().contains("stone"));
		touchPie(300);
		assertTrue(app.texts().toString(), app.texts().contains("tree"));
		// closed, the chart goes back into the form, which hands the pick on to its next step
		List<ImageButton> buttons = new ArrayList<>();
		// The first ImageButton inside the ExpandedView is used as its close button.
		FieldTypesDTest.collect(shownView(ExpandedView.class), ImageButton.class, buttons);
		buttons.get(0).performClick();
		// the view shrinks back to the form in a 200 ms animation
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		app.settle();
		// Once the view is closed, the full-screen legend with "tree" is gone; the pick is checked
		// instead through the field that "gb picked" fills.
		assertFalse(app.texts().toString(), app.texts().contains("tree"));
		app.action("gb picked");
		assertEquals("tree", ((TextView) app.byDescription("gb.sel.lgc")).getText().toString());
	}
}
