/*
 * Exposes the four checkbox drawables, selected and unselected each with a disabled variant, as
 * constants holding the same-named drawable resource IDs.
 */
package com.brarolor.resources;

import com.brarolor.R;

/** Drawable resource IDs of the checkbox states, as aapt numbers them in R. */
public final class DrawableIds {
	public static final int check_selected = R.drawable.check_selected;
	public static final int check_selected_disabled = R.drawable.check_selected_disabled;
	public static final int check_unselected = R.drawable.check_unselected;
	public static final int check_unselected_disabled = R.drawable.check_unselected_disabled;
}
