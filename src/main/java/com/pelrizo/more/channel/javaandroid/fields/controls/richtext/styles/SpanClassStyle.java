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
		return Boolean.valueOf(editor.getText().getSpans(start, selectionEnd(editor), spanClass).length > 0);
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
