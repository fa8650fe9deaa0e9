/*
 * Robolectric tests for input fields on the inputs form. Each test sets a value through the widget
 * as a user would, then runs the send action and reads the FzRec row the test server received.
 * inside() and collect() gather views of one class beneath a field's described view in layout
 * order. type() sets text and settles so listeners have run before sending. send() demands exactly
 * one row, so a refused send leaves the count at zero, and the test can send again after
 * correcting the input.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Input field types of list C on the "fz Inputs" form (a create flow of FzRec): each is shown,
 * takes its input, and its value reaches the row that the next step ("fz Send", a sync flow of
 * FzRec) sends to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FieldTypesCTest extends AppTestBase {

	Sequence rows() {
		return StartApp.server.rows("FzRec");
	}

	/** Runs the next step and returns the one FzRec row the server got. */
	Dictionary2 send() {
		app.action("fz Send");
		assertEquals(1, rows().count());
		return (Dictionary2) rows().get(0);
	}

	/** The views inside the field's view of this code that are of this class, in layout order. */
	<T extends View> List<T> inside(String code, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(app.byDescription(code), type, found);
		return found;
	}

	/**
	 * No isShown check is made, so hidden views are collected as well. A matching view is still
	 * searched for nested matches.
	 */
	static <T extends View> void collect(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, found);
	}

	void type(String code, String text) {
		((TextView) app.byDescription(code)).setText(text);
		// Settling lets text-change listeners pass the value to the flow before a send runs.
		app.settle();
	}

	@Test
	public void sliderValueSendsTheSlidersPosition() {
		open("fz Inputs");
		SeekBar bar = inside("fz.a.slider", SeekBar.class).get(0);
		// A maximum of 10 with the range starting at 0 gives the two end labels checked below.
		assertEquals(10, bar.getMax());
		// the range's ends are written under the bar
		assertTrue(app.texts().containsAll(List.of("Slide", "0", "10")));
		bar.setProgress(7);
		app.settle();
		// the bubble over the thumb shows the value
		assertEquals("7", inside("fz.a.slider", TextView.class).get(0).getText().toString());
		// String.valueOf makes the check hold whether the row stores the position as a number or
		// as text.
		assertEquals("7", String.valueOf(send().get("fzslide")));
	}

	@Test
	public void textFieldSendsWhatIsTyped() {
		open("fz Inputs");
		TextView editor = (TextView) app.byDescription("fz.a.text");
		assertTrue(editor.isShown() && editor.isEnabled());
		type("fz.a.text", "hello");
		assertEquals("hello", send().get("fztext"));
	}

	@Test
	public void selectFieldSendsTheChosenValue() {
		open("fz Inputs");
		Spinner spinner = (Spinner) app.byDescription("fz.a.pick");
		assertEquals(3, spinner.getCount());
		// Of the three entries, the first is selected before any choice is made.
		assertEquals("red", String.valueOf(spinner.getSelectedItem()));
		spinner.performClick();
		app.settle();
		app.choose("blue");
		assertEquals("blue", String.valueOf(spinner.getSelectedItem()));
		assertEquals("blue", send().get("fzpick"));
	}

	@Test
	public void selectionSendsTheCheckedRadioButton() {
		open("fz Inputs");
		List<RadioButton> options = inside("fz.a.radio", RadioButton.class);
		assertEquals(2, options.size());
		// the first option starts checked
		assertTrue(options.get(0).isChecked());
		// The options form one group: checking the second unchecks the first.
		app.tap("Large");
		assertFalse(options.get(0).isChecked());
		assertEquals("Large", send().get("fzradio"));
	}

	@Test
	public void multipleSelectionSendsTheCheckedBoxesJoined() {
		open("fz Inputs");
		List<CheckBox> boxes = inside("fz.a.checks", CheckBox.class);
		assertEquals(3, boxes.size());
		app.tap("Apple");
		app.tap("Cherry");
		assertTrue(boxes.get(0).isChecked() && !boxes.get(1).isChecked() && boxes.get(2).isChecked());
		// Checked boxes are joined by a semicolon in list order, and the unchecked middle one is
		// left out.
		assertEquals("Apple;Cherry", send().get("fzchecks"));
	}

	@Test
	public void timeFieldTakesThePickedTime() {
		open("fz Inputs");
		TextView time = inside("fz.a.time", TextView.class).get(0);
		time.performClick();
		app.settle();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The hour is in 24-hour form. The field shows hours and minutes, while the sent value
		// adds zero seconds.
		dialog.updateTime(14, 30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		assertEquals("14:30", time.getText().toString());
		assertEquals("14:30:00", send().get("fztime"));
	}

	@Test
	public void ibanFieldRefusesABadCheckSumAndSendsTheIbanWithoutSpaces() {
		open("fz Inputs");
		TextView iban = (TextView) app.byDescription("fz.a.iban");
		// This value differs from the accepted one only in its check digits, 83 instead of 82, and
		// fails the mod-97 check of ISO 13616.
		iban.setText("GB83 WEST 1234 5698 7654 32");
		app.settle();
		app.action("fz Send");
		// the form stays, with its error, and nothing is saved
		assertEquals(0, rows().count());
		assertEquals("Invalid value", String.valueOf(iban.getError()));
		iban.setText("GB82 WEST 1234 5698 7654 32");
		app.settle();
		// The accepted IBAN is sent with its grouping spaces removed.
		assertEquals("GB82WEST12345698765432", send().get("fziban"));
	}

	@Test
	public void nibFieldChecksItsCheckDigits() {
		open("fz Inputs");
		TextView nib = (TextView) app.byDescription("fz.a.nib");
		// This value differs from the accepted one only in its last digit, so its check digits
		// fail.
		nib.setText("000700000012345678907");
		app.settle();
		app.action("fz Send");
		assertEquals(0, rows().count());
		assertEquals("Invalid NIB", String.valueOf(nib.getError()));
		// one press of delete takes the one digit before the cursor
		((EditText) nib).setSelection(2);
		nib.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		nib.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("00700000012345678907", nib.getText().toString().replace(" ", ""));
		nib.setText("000700000012345678906");
		app.settle();
		assertEquals("000700000012345678906", send().get("fznib"));
	}

	@Test
	public void linkFieldOpensItsAddressAndSendsATypedOne() {
		// The link field is read-only on the show form and editable on the inputs form, so the
		// test visits both.
		open("fz Show");
		// read-only: the address shows as a link that opens the browser
		TextView site = (TextView) app.byDescription("fz.c.site");
		assertEquals("http://example.com/fz", site.getText().toString());
		site.performClick();
		app.settle();
		Intent browse = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.com/fz", String.valueOf(browse.getData()));
		// editable: the typed address is the value
		app.menu("fz Inputs");
		// An address typed without a scheme is sent exactly as typed.
		type("fz.a.link", "example.com/fz");
		assertEquals("example.com/fz", send().get("fzlink"));
	}
}
