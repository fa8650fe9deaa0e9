/*
 * Robolectric tests for display fields on the show form. Each field's view is found by its content
 * description, and fields that carry a value are also checked in the FzRec row sent to the test
 * server. open() first advances the main looper a full second so that bar animations have ended
 * before pixels are read. bitmap() and first() then reach the drawn bitmap or a nested view.
 * Native graphics mode gives the bitmaps real pixels, so colours and alpha can be compared; each
 * send() expects exactly one FzRec row, so it comes once per test, after the display checks.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.fields.controls.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Display field types of list C on the "fz Show" form (a create flow of FzRec): each shows the
 * value the flow gives it (flow properties named after the field) and, where it has one, hands
 * that value on to the row that "fz Send" sends to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldTypesCShowTest extends AppTestBase {
	void open() {
		open("fz Show");
		// lets the bars' animations (200 ms delay, 600 ms run) finish
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		app.settle();
	}

	Dictionary2 send() {
		app.action("fz Send");
		assertEquals(1, StartApp.server.rows("FzRec").count());
		return (Dictionary2) StartApp.server.rows("FzRec").get(0);
	}

	/** The bitmap an image field shows. */
	Bitmap bitmap(String code) {
		// Expects the image field's drawable to be a BitmapDrawable; any other drawable fails the
		// cast.
		return ((BitmapDrawable) ((ImageView) app.byDescription(code)).getDrawable()).getBitmap();
	}

	/**
	 * Depth-first: returns the view itself when it matches, else the first match found in child
	 * order, or null when the subtree holds none.
	 */
	static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void separatorDrawsItsNameBetweenTwoLines() {
		open();
		// The line views and the label are siblings in one horizontal row. Child 1 is the label,
		// and children 0 and 2 are lines one pixel high whose width comes from layout.
		LinearLayout row = (LinearLayout) app.byDescription("fz.c.sep").getParent();
		assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
		assertEquals(3, row.getChildCount());
		assertEquals("Part", ((TextView) row.getChildAt(1)).getText().toString());
		for (int i : new int[] { 0, 2 }) {
			assertEquals(1, row.getChildAt(i).getHeight());
			assertTrue(row.getChildAt(i).getWidth() > 0);
		}
	}

	@Test
	public void verticalSeparatorStandsItsLinesUpright() {
		open();
		LinearLayout column = (LinearLayout) app.byDescription("fz.c.vsep").getParent();
		assertEquals(LinearLayout.VERTICAL, column.getOrientation());
		assertEquals("Upright", ((TextView) column.getChildAt(1)).getText().toString());
		// The vertical separator fixes its lines at one pixel wide in their layout params, while
		// their height comes from the column.
		assertEquals(1, column.getChildAt(0).getLayoutParams().width);
		assertEquals(1, column.getChildAt(2).getLayoutParams().width);
	}

	@Test
	public void fixedSpaceReservesItsHeightOnlyWhenMadeVisible() {
		open();
		View gap = app.byDescription("fz.c.space");
		assertTrue(gap.isShown());
		assertEquals(24, gap.getHeight());
		// no label is drawn for it
		assertFalse(app.texts().contains("Gap"));
		// a spacer without the visible property is left out
		for (View v : app.views())
			assertNotEquals("fz.c.space2", String.valueOf(v.getContentDescription()));
	}

	@Test
	public void colorIndicatorPaintsTheFlowsColorAndSendsIt() {
		open();
		Bitmap dot = bitmap("fz.c.color");
		// The centre pixel carries the flow's colour. A corner lies outside the circle and stays
		// fully transparent.
		assertEquals(Color.RED, dot.getPixel(dot.getWidth() / 2, dot.getHeight() / 2));
		// outside the circle nothing is painted
		assertEquals(0, Color.alpha(dot.getPixel(0, 0)));
		assertEquals("#FF0000", send().get("fzcolor"));
	}

	@Test
	public void horizontalBarFillsToItsValueAndSendsIt() {
		open();
		Bitmap bar = bitmap("fz.c.bar");
		// Samples two pixels above the bottom edge, on the bar's line. With 40 of 100, the fill
		// ends at 40 % of the width. For a 200 px bitmap that is pixel 80, so pixel 70 (35 %) is
		// on the fill and pixel 90 (45 %) is on the track.
		int y = bar.getHeight() - 2;
		// 40 of 100: the value colour up to 40 % of the width, the paler track after it
		int filled = bar.getPixel(bar.getWidth() * 35 / 100, y);
		int track = bar.getPixel(bar.getWidth() * 45 / 100, y);
		assertEquals(255, Color.alpha(filled));
		assertTrue(Color.alpha(track) < 255);
		assertNotEquals(filled, track);
		assertEquals("40", send().get("fzbar"));
	}

	@Test
	public void donutSweepsThreeQuartersForSeventyFivePercent() {
		open();
		Bitmap ring = bitmap("fz.c.donut");
		// c is the centre, and the same value is used for both axes, which expects a square
		// bitmap. r is the radius less a twentieth of the width, so samples land on the ring
		// rather than its outer edge: a width of 200 gives c 100 and r 90.
		int c = ring.getWidth() / 2;
		int r = c - ring.getWidth() / 20;
		// the arc starts at twelve o'clock and runs clockwise through three quarters
		int rightSide = ring.getPixel(c + r, c);
		int leftTop = ring.getPixel(c - r * 7 / 10, c - r * 7 / 10);
		assertEquals(255, Color.alpha(rightSide));
		assertTrue(Color.alpha(leftTop) < 255);
		assertEquals("75", send().get("fzdonut"));
	}

	@Test
	public void videoFieldPlaysTheFlowsAddress() {
		open();
		VideoPlayerView player = (VideoPlayerView) app.byDescription("fz.c.video");
		// Both the player's stored path and the URI of the VideoView nested inside it carry the
		// flow's address.
		assertEquals("http://127.0.0.1/fz/clip.mp4", player.getVideoPath());
		VideoView video = first(player, VideoView.class);
		assertEquals("http://127.0.0.1/fz/clip.mp4", Shadows.shadowOf(video).getVideoURIString());
	}

	@Test
	public void webPageLoadsItsAddressAndRunsTheFlowOfItsContinueAddress() {
		open();
		WebView web = first(app.byDescription("fz.c.web"), WebView.class);
		assertEquals("http://127.0.0.1/fz/page.html", Shadows.shadowOf(web).getLastLoadedUrl());
		// The client is driven by hand. After onPageFinished, an outside link returns true and
		// starts a browse activity instead of loading in the view.
		WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
		client.onPageFinished(web, "http://127.0.0.1/fz/page.html");
		// once the page is shown, other links open in the browser
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.org/elsewhere"));
		Intent browse = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://example.org/elsewhere", String.valueOf(browse.getData()));
		// the page reaching the continue address runs the field's ok flow
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1/fz/done?paid=1");
		app.settle();
		assertTrue(app.texts().contains("fz Done"));
	}

	@Test
	public void webViewAttachmentShowsTheDownloadedDocument() throws Exception {
		Dictionary2 document = new Hashtable();
		document.put("code", "AFZ0000001");
		document.put("name", "doc.html");
		document.put("data", "<html><body><h1>Fz doc</h1></body></html>".getBytes(StandardCharsets.UTF_8));
		open();
		WebView web = first(app.byDescription("fz.c.html"), WebView.class);
		// Before the server holds the attachment, nothing has been loaded as data into the view.
		assertNull(Shadows.shadowOf(web).getLastLoadDataWithBaseURL());
		// the server holds the attachment the flow names; a new visit downloads and shows it
		StartApp.server.put("attachment", document);
		// Opening the form again from the menu fetches the attachment. The earlier WebView is
		// stale, so it is looked up again.
		app.menu("fz Show");
		web = first(app.byDescription("fz.c.html"), WebView.class);
		assertEquals("<html><body><h1>Fz doc</h1></body></html>", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
	}
}
