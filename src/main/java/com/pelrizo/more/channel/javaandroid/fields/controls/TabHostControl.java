/*
 * Subclass of TabbedContainer that adds nothing: its one constructor passes all five settings
 * straight to TabbedContainer's.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;

/**
 * The name under which legacy.TabbedContainer uses this package's TabbedContainer (its own name
 * hides that class there).
 */
public class TabHostControl extends TabbedContainer {

	public TabHostControl(Context context, boolean shadow, int tabHeight, boolean matchContentHeight,
			boolean scrollable) {
		super(context, shadow, tabHeight, matchContentHeight, scrollable);
	}
}
