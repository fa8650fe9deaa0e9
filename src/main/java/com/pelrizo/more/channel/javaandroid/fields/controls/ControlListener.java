/*
 * Callback contract for a FilterOptionsListView: one call on selection, one on update with a
 * Sequence.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import com.pelrizo.java.util.Sequence;

public abstract interface ControlListener {
	public abstract void onControlSelected(FilterOptionsListView paramFilterOptionsListView);

	public abstract void onControlUpdated(FilterOptionsListView paramFilterOptionsListView, Sequence paramSequence);
}
