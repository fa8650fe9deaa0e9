package com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion;

import com.pelrizo.more.channel.javaandroid.fields.controls.ChartPointListener;

/**
 * A delegate for receiving selected actions that come from the user.
 * 
 */
public interface ChartCompletionDelegate extends ChartPointListener {

	/**
	 * Receives the user action for the item at the specified position, and the corresponding level depth.
	 * @param position The position of the item that was tapped.
	 * @param levelDepth The corresponding level of the tapped item.
	 */
	void onItemAction(int position, int levelDepth);
	
	/**
	 * Returns whether or not the delegate wants to receive user tap actions for the item at the specified level.
	 * @param levelDepth The corresponding level of the tapped item.
	 */
	boolean isItemActionEnabled(int levelDepth);
}
