/*
 * Appends the clicked key's text to the target text view, so each keypad press adds its label to
 * the entry; the clicked view must be a TextView.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.view.View;
import android.widget.TextView;

class KeypadAppendListener implements View.OnClickListener {
	final MainAndroid host;
	final TextView target;

	KeypadAppendListener(MainAndroid host, TextView target) {
		this.host = host;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		target.setText(target.getText() + ((TextView) v).getText().toString());
	}
}
