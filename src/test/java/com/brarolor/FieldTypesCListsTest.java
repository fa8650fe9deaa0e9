/*
 * Robolectric tests for input fields that read loaded entity rows or device hardware, each checked
 * through the FzRec row that the send action delivers to the test server. The overridden open
 * always runs the load flow first, so every test starts with entity rows, and then advances the
 * main looper so that delayed commits have fired before any assertion. send() asserts exactly one
 * FzRec row afterwards, so it can be called only once per test. Native graphics mode puts real
 * pixels in the signature image, so drawn strokes can be checked.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Field types of list C that work on the entity rows the "fz Load" sync flow brings in (FzEvent,
 * FzPeriod) or on the device (fingerprint sensor, touch screen): the "fz Lists" form (a create flow
 * of FzRec, sent by "fz Send") and the "fz Filter" form (a timeline filtered by a formula filter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldTypesCListsTest extends AppTestBase {
	/** Logs in, loads the entity rows, opens the flow and lets pending delayed work (600 ms) run. */
	@Override
	protected void open(String flow) {
		// The requested flow is not passed to super: the base class opens the load flow, and the
		// requested form is then reached by menu.
		super.open("fz Load");
		app.menu(flow);
		later();
	}

	/** Lets the main looper's clock pass the slider's commit delay. */
	void later() {
		// 700 ms is more than the 600 ms delay named on open, so a value the slider posts with a
		// delay is committed before the next check.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		app.settle();
	}

	Sequence rows() {
		return StartApp.server.rows("FzRec");
	}

	Dictionary2 send() {
		app.action("fz Send");
		// Exactly one row is expected. A second send in the same test, or a row already on the
		// server, fails here.
		assertEquals(1, rows().count());
		return (Dictionary2) rows().get(0);
	}

	@Test
	public void sliderRefStepsThroughTheEntityRowsAndSendsTheCode() {
		open("fz Lists");
		// one page per FzEvent row; the first is the value until the user steps on
		List<String> texts = app.texts();
		assertTrue(texts.containsAll(List.of("Kickoff", "Build", "<", ">")));
		Button back = (Button) app.find("<");
		// On the first page there is no row before it, so the back button starts disabled.
		assertFalse(back.isEnabled());
		app.tap(">");
		// The step commits its value only after the delay, so the clock is advanced before the
		// back button and the sent code are read. One step from the first row makes the second
		// row's code the value.
		later();
		assertTrue(back.isEnabled());
		assertEquals("E2", send().get("fzsref"));
	}

	@Test
	public void fingerprintFieldStoresItsValueOnlyForARecognizedFinger() {
		// Runs before the form opens. A fake key store is installed, then the permission, detected
		// hardware and one enrolled fingerprint make the sensor usable for the field.
		FakeAndroidKeyStore.install();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
		sensor.setIsHardwareDetected(true);
		sensor.setDefaultFingerprints(1);
		open("fz Lists");
		View touch = app.byDescription("fz.b.finger");
		assertEquals("Touch", ((android.widget.TextView) touch).getText().toString());
		touch.performClick();
		app.settle();
		assertTrue(app.texts().contains("Confirm fingerprint to continue"));
		// A failed attempt keeps the prompt up with a retry message. Only the later success closes
		// the prompt, and after it the field's value is sent as true.
		sensor.authenticationFails();
		app.settle();
		assertTrue(app.texts().contains("Fingerprint not recognized. Try again"));
		sensor.authenticationSucceeds();
		app.settle();
		assertFalse(app.texts().contains("Confirm fingerprint to continue"));
		assertEquals("true", String.valueOf(send().get("fzfinger")));
	}

	@Test
	public void signatureImageSendsTheDrawnStrokes() {
		open("fz Lists");
		View pad = app.byDescription("fz.b.image");
		assertTrue(app.texts().contains("Clear"));
		long t = SystemClock.uptimeMillis();
		// One stroke from down through move to up. The down point is the pixel checked later,
		// while the bottom-right corner stays untouched.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 90, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 60, 0));
		app.settle();
		// The image travels as PNG bytes in the row. Decoding them back shows they form a readable
		// image.
		byte[] png = (byte[]) send().get("fzimage");
		Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertNotNull(image);
		// the stroke is drawn on the white pad
		assertTrue(image.getPixel(20, 20) != Color.WHITE);
		assertEquals(Color.WHITE, image.getPixel(image.getWidth() - 10, image.getHeight() - 10));
	}

	@Test
	public void formulaFilterNarrowsTheListToTheChosenPeriod() {
		open("fz Filter");
		assertTrue(app.texts().containsAll(List.of("Plan", "Work", "2024-03-04", "2024-03-07")));
		// the list's filter button opens the filter form
		for (View v : app.views())
			if (v.getClass() == ImageView.class && v.isShown() && v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
		app.settle();
		View period = app.byDescription("fz.f.period");
		// The description sits on an inner view, so the loop climbs to the first clickable
		// ancestor, which opens the period choices.
		while (!period.isClickable())
			period = (View) period.getParent();
		period.performClick();
		app.settle();
		app.choose("Since day");
		// the chosen period asks for its date
		EditText since = null;
		// After the period is chosen, the last shown view whose class is exactly EditText is taken
		// as its date input.
		for (View v : app.views())
			if (v.getClass() == EditText.class && v.isShown())
				since = (EditText) v;
		since.performClick();
		app.settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero based, so index 2 is the third month, matching the month part
		// of the date checked below.
		picker.updateDate(2024, 2, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		assertEquals("2024-03-06", since.getText().toString());
		app.tap("Search");
		// only the event that starts on or after that day is left
		List<String> texts = app.texts();
		// The search keeps only events that start on or after the picked day: one category lane
		// and the last day remain.
		assertTrue(texts.containsAll(List.of("Plan", "2024-03-07")));
		assertFalse(texts.contains("Work"));
		assertFalse(texts.contains("2024-03-04"));
	}
}
