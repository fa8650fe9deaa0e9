/*
 * Runs once on the first pre-draw pass: it removes itself from the view's tree observer, then asks
 * the owning list field to resizeToFit. Returning true lets that frame draw.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;
import android.view.ViewTreeObserver;

class OnPreDrawOnce implements ViewTreeObserver.OnPreDrawListener {
	final SearchableListField owner;
	final View view;

	OnPreDrawOnce(SearchableListField listfield, View view) {
		owner = listfield;
		this.view = view;
	}

	@Override
	public boolean onPreDraw() {
		this.view.getViewTreeObserver().removeOnPreDrawListener(this);
		this.owner.resizeToFit();
		return true;
	}
}
