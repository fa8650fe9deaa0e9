package com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles;

import android.text.Spannable;
import android.text.style.TypefaceSpan;

import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;

/**
 * The font family ("serif", "sans", "monospace") of the selection, kept as TypefaceSpans. The
 * value is the family name, or null where none is set.
 */
public class FontFamilyStyle extends Style {

	@Override
	public void apply(RichEditText editor, Object value) {
		Spannable text = editor.getText();
		int start = selectionStart(editor);
		int end = selectionEnd(editor);

		removeSpans(text, start, end, text.getSpans(start, end, TypefaceSpan.class));
		if (value != null) {
			addSpan(text, new TypefaceSpan(value.toString()), start, end);
		}
	}

	@Override
	public Object getValue(RichEditText editor) {
		int start = selectionStart(editor);
		int end = selectionEnd(editor);
		for (TypefaceSpan span : editor.getText().getSpans(start, end, TypefaceSpan.class)) {
			if (reaches(editor.getText(), span, start, end)) {
				return span.getFamily();
			}
		}
		return null;
	}

	@Override
	protected Object copySpan(Object span) {
		return new TypefaceSpan(((TypefaceSpan) span).getFamily());
	}
}
