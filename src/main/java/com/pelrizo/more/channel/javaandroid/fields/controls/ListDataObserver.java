/*
 * A data change flags a relayout under the view's lock, while an invalidation resets the view;
 * both then redraw and rerun updateScroll over the full view bounds.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.database.DataSetObserver;

/**
 * Observes dataset changes to force a relayout
 */
class ListDataObserver extends DataSetObserver {
	final MultipleOrientationListView listView;

	ListDataObserver(MultipleOrientationListView listView) {
		this.listView = listView;
	}

	@Override
	public void onChanged() {
		// This is the same monitor that ListGestureListener holds while changing scrollOffset.
		synchronized (listView) {
			listView.needsRelayout = true;
		}
		listView.invalidate();
		listView.updateScroll(0, 0, listView.getWidth(), listView.getHeight());
	}

	@Override
	public void onInvalidated() {
		listView.reset();
		listView.invalidate();
		listView.updateScroll(0, 0, listView.getWidth(), listView.getHeight());
	}
}
