package com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles;

import android.text.Spannable;

import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;

/**
 * An on/off style whose span class has a no-argument constructor (underline, strike, super- and
 * subscript).
 */
public class SpanClassStyle extends Style {

	private final Class spanClass;

	public SpanClassStyle(Class spanClass) {
		this.spanClass = spanClass;
	}

	@Override
	public void apply(RichEditText editor, Object value) {
		Spannable text = editor.getText();
		int start = selectionStart(editor);
		int end = selectionEnd(editor);

		removeSpans(text, start, end, text.getSpans(start, end, spanClass));
		if (Boolean.TRUE.equals(value)) {
			addSpan(text, copySpan(null), start, end);
		}
	}

	@Override
	public Object getValue(RichEditText editor) {
		int start = selectionStart(editor);
		int end = selectionEnd(editor);
		for (Object span : editor.getText().getSpans(start, end, spanClass)) {
			if (reaches(editor.getText(), span, start, end)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	@Override
	protected Object copySpan(Object span) {
		try {
			return spanClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + spanClass.getName(), e);
		}
	}
}
