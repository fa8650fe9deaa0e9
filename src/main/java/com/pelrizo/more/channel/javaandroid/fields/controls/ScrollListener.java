/*
 * Callback pair that signals when a scroll starts and when it ends.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

public interface ScrollListener {
		void onScrollStarted();
		void onScrollEnded();
	}
