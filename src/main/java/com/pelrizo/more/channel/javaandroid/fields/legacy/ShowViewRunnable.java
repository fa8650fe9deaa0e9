/*
 * Applies stored layout params to a view and then makes it visible, so the view appears already at
 * its new size.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;
import android.view.ViewGroup;

class ShowViewRunnable implements Runnable {
	final SearchableListField owner;
	final View view;
	final ViewGroup.LayoutParams params;

	ShowViewRunnable(SearchableListField listfield, View view, ViewGroup.LayoutParams layoutParams) {
		owner = listfield;
		this.view = view;
		params = layoutParams;
	}

	@Override
	public void run() {
		this.view.setLayoutParams(this.params);
		this.view.setVisibility(View.VISIBLE);
	}
}
