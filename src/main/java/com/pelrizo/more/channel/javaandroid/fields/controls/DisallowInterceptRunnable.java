/*
 * Holds one list view so the disallow-intercept request can be posted or run later.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

// stops the parent from intercepting touch events
class DisallowInterceptRunnable implements Runnable {
	final MultipleOrientationListView listView;

	DisallowInterceptRunnable(MultipleOrientationListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		// The call throws if the view has no parent yet.
		listView.getParent().requestDisallowInterceptTouchEvent(true);
	}
};
