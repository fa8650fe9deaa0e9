/*
 * Text field for IBAN input that shows the value in four-character groups but stores and validates
 * it without spaces. IbanFocusListener switches the editor between raw text while focused and the
 * grouped text from toText afterwards. isValid applies the mod-97 check before deferring to the
 * parent's rules.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fields.controls.LimitedEditText;
import com.pelrizo.more.util.java.StringUtils;

import java.math.BigInteger;

public class IbanField extends TextField2 {

	@Override
	public String getLabel() {
		return resolveKey("iban");
	}

	@Override
	protected Object createBody() {
		TextView view = (TextView) super.createBody();

		if (isEditable())
			((LimitedEditText) view)
					.setOnFocusChangeListener
							(
									new IbanFocusListener
											(
													this, (LimitedEditText) view
											)
							);

		return view;
	}

	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();

		// Forces all-caps input so letters fall in the A to Z ranges that isValid checks.
		putValue("autocapitalization", "all");
	}

	@Override
	public boolean isValid() {
		Object val = getValue();

		String text = val == null ? "" : (val + "").toUpperCase();
		if (!StringUtils.isNullOrEmpty(text)) {

			// remove spaces from the input
			text = text.replace(" ", "");
			// Values shorter than 15 characters once spaces are removed are rejected; an empty
			// value skips these checks entirely.
			if (text.length() < 15) return false;

			String n = "";
			for (int i = 0; i < text.length(); i++) {
				int c = text.charAt(i);

				if (i < 2) {
					// IS CHAR
					if (c < 'A' || c > 'Z') // is not a char
						return false;
				} else if (i < 4) {
					// IS NUMBER
					if (c < '0' || c > '9') // is not a number
						return false;
				} else if (c >= 'A' && c <= 'Z') { // is a letter
					// Each letter becomes a two-digit number: 'B' (66) minus 55 gives 11.
					c -= ('A' - 10); // offsets by 10 so that A=10 and Z=35
					n += c;
				} else if (!(c >= '0' && c <= '9')) // is not a number
					return false;
				else
					n += text.substring(i, i + 1);
			}

			/**
			 * ISO 7064 mod-97-10 validation
			 */
			String reorder = "" + (text.charAt(0) - ('A' - 10)) + (text.charAt(1) - ('A' - 10))
					+ text.substring(2, 4);

			// Country letters and check digits are moved to the end, so "DE89" becomes "131489",
			// and the whole digit string must leave remainder 1 modulo 97.
			n += reorder;
			BigInteger s = new BigInteger(n);
			BigInteger r = new BigInteger("97");

			if (!"1".equals(s.remainder(r).toString()))
				return false;
		}

		return super.isValid();
	}

	@Override
	public String toText(Object reference) {
		String str = reference == null ? "" : reference + "";
		if (str.length() < 15)
			return str;

		StringBuilder builder = new StringBuilder();

		char[] text = str.toCharArray(), segment = new char[4];
		// Characters fill a four-slot segment; each full segment is appended, followed by a space
		// unless it ends the input, so an 18-character value becomes four groups of 4 and a last
		// group of 2.
		for (int i = 0, s = 0; i < text.length; i++) {
			segment[s++] = text[i];

			if ((s) % 4 == 0) {
				builder.append(segment);

				if (i < text.length - 1)
					builder.append(" ");

				// reset the segment
				segment = new char[4];
				s = 0;
			}
		}

		// Characters of an incomplete last group are appended; unused slots still hold 0 and are
		// skipped.
		for (char aSegment : segment)
			if (aSegment != 0)
				builder.append(aSegment);

		// correct input length
		if (getBodyView() instanceof LimitedEditText)
			((LimitedEditText) getBodyView()).setMaxLength(builder.length());

		return builder.toString();
	}

	@Override
	public int getSize() {
		// Upper bound on raw IBAN length, used by IbanFocusListener as the editor's max length
		// while focused.
		return 34;
	}

	@Override
	public Object getValue() {
		Object val = super.getValue();
		// Grouping spaces are stripped so callers, isValid included, get the compact form.
		if (val != null)
			val = (val + "").replace(" ", "");

		return val;
	}

	@Override
	public void onRefresh(Dictionary2 values) {

		/**
		 * Ensures that the field will hold no spaces
		 */
		TextView view = (TextView) context;
		// Text is read back from the body TextView and stored without spaces, so the on-screen
		// grouping does not become part of the value.
		if (view != null && isEditable())
			setValue(view.getText().toString().replace(" ", ""));
	}
}
