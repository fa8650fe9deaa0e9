/*
 * Empties the target text view whenever its key is clicked, whatever the clicked view is.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.view.View;
import android.widget.TextView;

class KeypadClearListener implements View.OnClickListener {
	final MainAndroid host;
	final TextView target;

	KeypadClearListener(MainAndroid host, TextView target) {
		this.host = host;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		target.setText("");
	}
}
