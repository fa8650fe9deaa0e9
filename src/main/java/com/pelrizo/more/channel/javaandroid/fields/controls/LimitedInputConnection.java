/*
 * Wraps the InputConnection that LimitedEditText creates. A one-character backward deletion from
 * the keyboard becomes DEL key events, so the view's key handling sees it; every other deletion
 * goes straight to the target.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

class LimitedInputConnection extends InputConnectionWrapper {
	final LimitedEditText editText;
	
	public LimitedInputConnection(LimitedEditText editText, InputConnection target, boolean mutable) {
		super(target, mutable);
		this.editText = editText;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		boolean result;
		// A single character deleted before the cursor is sent as a
		// backspace key press (down and up).
		if (beforeLength == 1 && afterLength == 0) {
			// The up event is sent only if the down event succeeded, and the result is true only
			// when both succeed.
			result = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
					&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		} else {
			result = super.deleteSurroundingText(beforeLength, afterLength);
		}
		return result;
	}

}
