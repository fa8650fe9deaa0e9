package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.support.v4.view.PagerAdapter;

/**
 * Listener for monitoring events about when the adapter has been changed.
 */
interface OnAdapterChangeListener {
	
	/**
	 * @param oldAdapter the previous adapter
	 * @param newAdapter the new adapter
	 */
	void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
	
}
