package com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles;

import android.text.Spannable;
import android.text.Spanned;

import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;

/**
 * A text style that RichEditText applies to, and reads from, the current selection through spans.
 */
public abstract class Style {

	/** Applies value to the selection; toggle styles take a Boolean. */
	public abstract void apply(RichEditText editor, Object value);

	/** The style's value in the selection: a Boolean for toggle styles, else the value or null. */
	public abstract Object getValue(RichEditText editor);

	public boolean isApplied(RichEditText editor) {
		Object value = getValue(editor);
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : value != null;
	}

	/** A new span like the given one, for the part of a split span that lies past the selection. */
	protected abstract Object copySpan(Object span);

	protected static int selectionStart(RichEditText editor) {
		return Math.max(0, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()));
	}

	protected static int selectionEnd(RichEditText editor) {
		return Math.max(0, Math.max(editor.getSelectionStart(), editor.getSelectionEnd()));
	}

	/** An empty range keeps the span open at both ends, so text typed there takes the style. */
	protected static void addSpan(Spannable text, Object span, int start, int end) {
		text.setSpan(span, start, end, start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	}

	/**
	 * Whether the span holds at start..end. At an empty selection a span that ends there with an
	 * exclusive end does not take typed text, so it does not count.
	 */
	protected static boolean reaches(Spanned text, Object span, int start, int end) {
		int mode = text.getSpanFlags(span) & Spanned.SPAN_POINT_MARK_MASK;
		return start != end || text.getSpanEnd(span) != end
				|| mode == Spanned.SPAN_EXCLUSIVE_INCLUSIVE || mode == Spanned.SPAN_INCLUSIVE_INCLUSIVE;
	}

	/** Removes the spans from start..end, keeping the parts of them that lie outside it. */
	protected void removeSpans(Spannable text, int start, int end, Object[] spans) {
		for (Object span : spans) {
			int spanStart = text.getSpanStart(span);
			int spanEnd = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			text.removeSpan(span);
			if (spanStart < start) {
				text.setSpan(span, spanStart, start, (flags & ~Spanned.SPAN_POINT_MARK_MASK) | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (spanEnd > end) {
				text.setSpan(spanStart < start ? copySpan(span) : span, end, spanEnd, flags);
			}
		}
	}
}
