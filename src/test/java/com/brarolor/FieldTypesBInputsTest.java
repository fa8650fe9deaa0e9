/*
 * Opens the Fy inputs form for one input field type at a time, drives its editor, picker or toggle
 * as a user would, then sends the form and checks the value in the single FyRec row the test
 * server holds. body finds a field's view beside its label in their shared row, editors collects
 * every EditText under that view depth-first, and input takes the first of them. type and the
 * pickers settle the app after each change, so listeners have run before send. For refused input,
 * the form stays on screen with its error and the server holds no row.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.DrawableIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Input field types on the form of the "Fy inputs" create flow (model rows fy.a.*): each is shown,
 * takes its input as a user gives it, and its value reaches the FyRec row that the form's next
 * step, "Fy send" (a sync of FyRec), hands to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldTypesBInputsTest extends AppTestBase {
	private void openForm() {
		open("Fy inputs");
	}

	/** The field's own view beside its label (the label and the body share the field's row). */
	private View body(String label) {
		// Label and body must be siblings in one row: the first child that is not the label is
		// returned, so with extra views in the row the earliest one wins.
		View name = app.find(label);
		ViewGroup row = (ViewGroup) name.getParent();
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) != name)
				return row.getChildAt(i);
		throw new AssertionError("No body beside '" + label + "'");
	}

	/** The editor of the field with this label. */
	private EditText input(String label) {
		// A field with several editors, such as date-time, yields its first one here.
		List<EditText> editors = editors(body(label));
		return editors.get(0);
	}

	/**
	 * Depth-first in child order, so editors come out in view-tree order: for Moment, the date
	 * comes before the time.
	 */
	private static List<EditText> editors(View v) {
		List<EditText> out = new ArrayList<>();
		if (v instanceof EditText)
			out.add((EditText) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(editors(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private void type(String label, String text) {
		input(label).setText(text);
		// Lets text watchers and posted work finish before the next step reads or sends.
		app.settle();
	}

	private void send() {
		app.action("Fy send");
	}

	/** The FyRec rows the server holds. */
	private static Sequence rows() {
		return StartApp.server.rows("FyRec");
	}

	/** The only FyRec row the server holds. */
	private static Dictionary2 row() {
		Sequence rows = rows();
		// Fails unless exactly one row exists, so every test that calls row must send exactly one
		// accepted form.
		assertEquals(1, rows.count());
		return (Dictionary2) rows.get(0);
	}

	private static void pickDate(int year, int month, int day) {
		// Takes the dialog opened last, so it must follow the click that opened the picker.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 3 is passed as 2.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void currencyFieldDropsTheSymbolAndSendsTheAmount() {
		openForm();
		type("Amount", "$12.50");
		send();
		// The symbol and the trailing zero go: $12.50 is sent as 12.5.
		assertEquals("12.5", row().get("amount"));
		// a read-only one, set to "$7.25" by the flow
		assertEquals("7.25", row().get("price"));
	}

	@Test
	public void dateFieldTakesThePickedDate() {
		openForm();
		input("Day").performClick();
		app.settle();
		pickDate(2024, 3, 15);
		app.settle();
		assertEquals("2024-03-15", input("Day").getText().toString());
		send();
		assertEquals("2024-03-15", row().get("day"));
	}

	@Test
	public void dateTimeFieldTakesThePickedDateAndTime() {
		openForm();
		List<EditText> parts = editors(body("Moment"));
		assertEquals(2, parts.size());
		parts.get(0).performClick();
		app.settle();
		pickDate(2024, 12, 24);
		app.settle();
		parts.get(1).performClick();
		app.settle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(18, 45);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		assertEquals("2024-12-24", parts.get(0).getText().toString());
		assertEquals("18:45", parts.get(1).getText().toString());
		send();
		assertEquals("2024-12-24 18:45:00", row().get("moment"));
	}

	@Test
	public void emailFieldRefusesAnInvalidAddress() {
		openForm();
		// Tested with a bitwise and, because the input type also holds the text class bits.
		assertTrue((input("Mail").getInputType() & InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) != 0);
		type("Mail", "not-an-email");
		send();
		// the form stays with its error and nothing is saved
		assertTrue(app.texts().contains("Invalid value"));
		// A count of 0 shows that the refused value never reached the server.
		assertEquals(0, rows().count());
		// Two addresses joined by a semicolon pass as one value.
		type("Mail", "ann@example.com;bob@example.org");
		send();
		assertEquals("ann@example.com;bob@example.org", row().get("email"));
	}

	@Test
	public void numericFieldReadsGroupedDecimals() {
		openForm();
		// The dot groups thousands and the comma marks decimals, so 1.234,5 reaches the server as
		// 1234.5.
		type("Qty", "1.234,5");
		send();
		assertEquals("1234.5", row().get("qty"));
	}

	@Test
	public void integerFieldSendsTheWholeNumber() {
		openForm();
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, input("Count").getInputType());
		type("Count", "-42");
		send();
		assertEquals("-42", row().get("count"));
	}

	@Test
	public void taxNumberFieldChecksTheCheckDigit() {
		openForm();
		// The refused and the accepted number differ only in their last digit.
		type("Tax no", "123456780");
		send();
		assertTrue(app.texts().contains("Invalid value"));
		assertEquals(0, rows().count());
		type("Tax no", "123456789");
		send();
		assertEquals("123456789", row().get("taxno"));
	}

	@Test
	public void passwordFieldHidesWhatIsTyped() {
		openForm();
		type("Secret", "s3cret");
		assertTrue(input("Secret").getTransformationMethod() instanceof PasswordTransformationMethod);
		send();
		assertEquals("s3cret", row().get("secret"));
	}

	@Test
	public void percentFieldStoresTheFraction() {
		openForm();
		type("Share", "25%");
		send();
		// 25% is stored as 25 / 100 = 0.25.
		assertEquals("0.25", row().get("pct"));
	}

	@Test
	public void phoneFieldUsesThePhoneKeypad() {
		openForm();
		assertEquals(InputType.TYPE_CLASS_PHONE, input("Phone no").getInputType());
		type("Phone no", "+351 912 345 678");
		send();
		assertEquals("+351 912 345 678", row().get("phone"));
	}

	@Test
	public void richTextFieldSendsHtml() {
		openForm();
		type("Rich", "hello rich");
		send();
		// The pattern allows attributes on the p tag and trailing whitespace; only the wrapped
		// text is fixed.
		assertTrue(String.valueOf(row().get("rich")).matches("<p[^>]*>hello rich</p>\\s*"));
	}

	@Test
	public void favoriteFieldTogglesOnTap() {
		openForm();
		ImageView star = (ImageView) body("Fav");
		star.performClick();
		app.settle();
		// The drawable's resource id shows the on state after the first tap.
		assertEquals(DrawableIds.favorite_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		// Three taps in all, on, off and on again, so true is sent.
		star.performClick();
		app.settle();
		send();
		assertEquals("true", row().get("fav"));
	}

	@Test
	public void multilineTextFieldShowsTheFlowValueReadOnly() {
		openForm();
		View notes = body("Notes");
		// Not an editor: the flow sets the value and the field only displays it, wrapping over
		// several lines.
		assertFalse(notes instanceof EditText);
		assertEquals("First line, second part", ((TextView) notes).getText().toString());
		assertFalse(((TextView) notes).isSingleLine());
		send();
		assertEquals("First line, second part", row().get("notes"));
	}
}
