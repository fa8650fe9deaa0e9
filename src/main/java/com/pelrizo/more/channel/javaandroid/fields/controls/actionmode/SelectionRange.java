/*
 * Stores an EditText selection with start never above end, so it can be captured and reapplied
 * later.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.actionmode;

import android.widget.EditText;

public class SelectionRange {
	public int start;
	public int end;

	public SelectionRange(int start, int end) {
		this.start = start;
		this.end = end;

		// Swaps reversed bounds, so (7, 3) is stored as start 3, end 7.
		if (this.start > this.end) {
			int t = this.end;
			this.end = this.start;
			this.start = t;
		}
	}

	public SelectionRange(EditText t) {
		this(t.getSelectionStart(), t.getSelectionEnd());
	}

	public void applyTo(EditText input) {
		input.setSelection(this.start, this.end);
	}

	boolean isEmpty() {

		return this.start == this.end;
	}
}
