/*
 * Exposes the overflow-menu description string resource ID as a constant.
 */
package com.brarolor.resources;

import com.brarolor.R;

/** String resource IDs, as aapt numbers them in R. */
public final class StringResources {
	public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
}
