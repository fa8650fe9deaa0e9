package com.brarolor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Puts Robolectric's TabHost shadow aside (it keeps tabs in a list of its own and finds the tab
 * widget only through the activity), so tab containers run on the real TabHost. Use it together
 * with {@link RealTabSpec}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Puts the TabSpec shadow aside as well, so indicators and contents reach the real TabHost. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
