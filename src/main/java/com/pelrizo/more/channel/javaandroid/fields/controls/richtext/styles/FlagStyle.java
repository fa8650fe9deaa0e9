package com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles;

import android.text.Spannable;
import android.text.style.StyleSpan;

import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;

import java.util.ArrayList;

/**
 * An on/off typeface flag (Typeface.BOLD or Typeface.ITALIC) kept as StyleSpans.
 */
public class FlagStyle extends Style {

	private final int flag;

	public FlagStyle(int flag) {
		this.flag = flag;
	}

	private Object[] flagSpans(Spannable text, int start, int end) {
		ArrayList result = new ArrayList();
		for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
			if ((span.getStyle() & flag) != 0 && reaches(text, span, start, end)) {
				result.add(span);
			}
		}
		return result.toArray();
	}

	@Override
	public void apply(RichEditText editor, Object value) {
		Spannable text = editor.getText();
		int start = selectionStart(editor);
		int end = selectionEnd(editor);

		removeSpans(text, start, end, flagSpans(text, start, end));
		if (Boolean.TRUE.equals(value)) {
			addSpan(text, new StyleSpan(flag), start, end);
		}
	}

	@Override
	public Object getValue(RichEditText editor) {
		return Boolean.valueOf(flagSpans(editor.getText(), selectionStart(editor), selectionEnd(editor)).length > 0);
	}

	@Override
	protected Object copySpan(Object span) {
		return new StyleSpan(((StyleSpan) span).getStyle());
	}
}
