package com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;

import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;

/**
 * The Layout.Alignment of the paragraphs the selection touches, kept as AlignmentSpans that run
 * from paragraph start to paragraph end. The value is null where none is set.
 */
public class AlignmentStyle extends Style {

	private static int paragraphStart(CharSequence text, int position) {
		while (position > 0 && text.charAt(position - 1) != '\n') {
			position--;
		}
		return position;
	}

	private static int paragraphEnd(CharSequence text, int position) {
		while (position < text.length() && text.charAt(position) != '\n') {
			position++;
		}
		// The span takes the paragraph's line break with it.
		return position < text.length() ? position + 1 : position;
	}

	@Override
	public void apply(RichEditText editor, Object value) {
		Spannable text = editor.getText();
		int start = paragraphStart(text, selectionStart(editor));
		int end = paragraphEnd(text, selectionEnd(editor));

		removeSpans(text, start, end, text.getSpans(start, end, AlignmentSpan.class));
		if (value != null) {
			addSpan(text, new AlignmentSpan.Standard((Layout.Alignment) value), start, end);
		}
	}

	@Override
	public Object getValue(RichEditText editor) {
		AlignmentSpan[] spans = editor.getText().getSpans(selectionStart(editor), selectionEnd(editor), AlignmentSpan.class);
		return spans.length > 0 ? spans[0].getAlignment() : null;
	}

	@Override
	protected Object copySpan(Object span) {
		return new AlignmentSpan.Standard(((AlignmentSpan) span).getAlignment());
	}
}
