/*
 * Gathers drawable IDs used across the UI as public constants: checkbox states, navigation,
 * overflow and back icons, sort indicators and the splash logo. Each constant holds the same-named
 * drawable resource ID, so check_selected and check_unselected equal their DrawableIds
 * counterparts.
 */
package com.brarolor.resources;

import com.brarolor.R;

/** Drawable resource IDs, as aapt numbers them in R. */
public final class DrawableResources {
	public static final int check_selected = R.drawable.check_selected;
	public static final int check_unselected = R.drawable.check_unselected;
	public static final int containergrid_column = R.drawable.containergrid_column;
	public static final int ic_action_overflow = R.drawable.ic_action_overflow;
	public static final int ic_arrow_back_white = R.drawable.ic_arrow_back_white;
	public static final int ic_keyboard_backspace = R.drawable.ic_keyboard_backspace;
	public static final int icon_navigation_menu = R.drawable.icon_navigation_menu;
	public static final int sortable_column_indicator_ascending = R.drawable.sortable_column_indicator_ascending;
	public static final int sortable_column_indicator_descending = R.drawable.sortable_column_indicator_descending;
	public static final int splash_screen_logo = R.drawable.splash_screen_logo;
}
