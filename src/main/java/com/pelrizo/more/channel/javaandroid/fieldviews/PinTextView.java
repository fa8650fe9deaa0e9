/*
 * A text view that passes its whole text to the listener after a change inserting exactly four
 * characters; replacing "123" with "1234" through setText counts as such a change.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.content.Context;
import android.widget.TextView;

import com.pelrizo.java.util.Consumer;

class PinTextView extends TextView {
	final MainAndroid host;
	final Consumer listener;

	PinTextView(MainAndroid host, Context context, Consumer listener) {
		super(context);
		this.host = host;
		this.listener = listener;
	}
	
	@Override
	protected void onTextChanged(CharSequence s, int a, int b, int c) {
		super.onTextChanged(s, a, b, c);
		if (c == 4)
			listener.accept(getText().toString());
	}
}
