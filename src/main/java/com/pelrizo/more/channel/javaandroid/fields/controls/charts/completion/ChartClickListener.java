package com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion;

import android.view.View;

/**
 * Forwards clicks on each of the headers of {@link ChartCompletionAdapter} to its delegate.
 * 
 * @see ChartCompletionAdapter#getGroupView(int, View, android.view.ViewGroup)
 */
class ChartClickListener implements android.view.View.OnClickListener {
	final ChartCompletionAdapter adapter;
	final int position;
	
	/**
	 * Creates a new instance of type {@link ChartClickListener}.
	 * @param adapter The adapter owner of this listener.
	 * @param position The position of the view this listener is bound to.
	 */
	ChartClickListener(ChartCompletionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	/**
	 * Notifies the position that was selected.
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View paramView) {
		// Header clicks are reported at level 0 unconditionally, without the isItemActionEnabled
		// check used for children.
		adapter.delegate.onItemAction(position, 0);
	}
}
