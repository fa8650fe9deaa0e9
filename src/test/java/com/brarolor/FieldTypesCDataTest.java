package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrizo.more.channel.field.KernelChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Field types of list C that show entity rows (FzEvent and FzSlide, brought in by the "fz Load"
 * sync flow) or another flow, on the "fz Data" form: counts and sums, a timeline, a slideshow tour
 * and an embedded flow. Their actions open "fz Done".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FieldTypesCDataTest extends AppTestBase {
	void open() {
		open("fz Load");
		app.menu("fz Data");
	}

	/** The texts shown inside the field view of this code. */
	List<String> textsOf(String code) {
		List<String> texts = new ArrayList<>();
		collect(app.byDescription(code), texts);
		return texts;
	}

	static void collect(View v, List<String> texts) {
		if (v instanceof TextView && v.isShown())
			texts.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), texts);
	}

	@Test
	public void entityCountShowsHowManyRowsTheEntityHas() {
		open();
		assertEquals(List.of("3", "Events"), textsOf("fz.d.count"));
	}

	@Test
	public void entityOperationShowsTheSumAndOpensItsFlow() {
		open();
		// 10 + 25 + 7 hours, in the float format
		assertEquals(List.of("42.00", "Hours"), textsOf("fz.d.sum"));
		app.tap("42.00");
		assertTrue(app.texts().contains("fz Done"));
	}

	@Test
	public void timelineLaysTheRowsOutByCategoryAndZooms() {
		open("fz Load");
		// an event not yet dated, which sorts first, and one that ends after the last one starts
		insert("FzEvent", "code", "E4", "name", "Someday", "category", "Plan");
		insert("FzEvent", "code", "E5", "name", "Retro", "category", "Work", "start", "2024-03-06 10:00:00", "finish", "2024-03-08 12:00:00");
		// a timeline of weeks in months
		app.menu("fz Weeks");
		assertTrue(textsOf("fz.w.time").containsAll(List.of("Plan", "Work", "MAR 24")));
		// days grouped by day: one section a day, of that day alone
		assertTrue(textsOf("fz.w.days").containsAll(List.of("2024-03-04", "04", "08")));
		assertFalse(textsOf("fz.w.days").contains("31"));
		app.menu("fz Data");
		List<String> texts = textsOf("fz.d.time");
		// one lane per category, one section per day from the first start to the last end, hours
		// as slots
		assertTrue(texts.containsAll(List.of("Plan", "Work", "2024-03-04", "2024-03-05", "2024-03-06", "2024-03-07", "2024-03-08", "00", "23")));
		app.tap("+");
		// zoomed in: weeks of days
		texts = textsOf("fz.d.time");
		assertTrue(texts.containsAll(List.of("2024-03-04", "04", "10")));
		assertFalse(texts.contains("2024-03-05"));
		assertFalse(texts.contains("23"));
	}

	@Test
	public void slideshowTourWalksThroughTheSlidesAndEndsInItsFlow() {
		open();
		WebView first = null;
		for (View v : app.views())
			if (v instanceof WebView && "http://127.0.0.1/fz/one.html".equals(Shadows.shadowOf((WebView) v).getLastLoadedUrl()))
				first = (WebView) v;
		assertTrue("the first FzSlide row's page is loaded", first != null);
		assertFalse(app.texts().contains("Close"));
		app.tap("Next");
		// on the last slide the bar offers the end of the tour
		assertTrue(app.texts().contains("Close"));
		app.tap("Next");
		assertTrue(app.texts().contains("fz Done"));
	}

	@Test
	public void runFlowFieldShowsItsFlowInsideTheForm() {
		open();
		List<String> texts = textsOf("fz.d.run");
		assertTrue(texts.containsAll(List.of("fz Inner", "Note")));
		// the embedded flow's field takes input where it stands
		EditText note = (EditText) app.byDescription("fz.inner.note");
		assertTrue(note.isShown() && note.isEnabled());
		note.setText("inside");
		app.settle();
		// the typed value reaches the embedded flow, run in a channel of its own
		KernelChannel inner = (KernelChannel) channel().getChildKernels(channel().getMainForm()).get(0);
		assertEquals("inside", inner.getFlow().collectValues().get("fz.inner.note"));
	}
}
