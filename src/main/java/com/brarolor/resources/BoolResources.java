/*
 * Maps eleven flag names to int identifiers with high half 0x7f08 and low halves 0x0000 to 0x000a,
 * each used once. Being compile-time constants, they are copied into callers, so changing one
 * needs those callers recompiled.
 */
package com.brarolor.resources;

public final class BoolResources {
	public static final int abc_action_bar_embed_tabs = 0x7f080003;

	public static final int abc_action_bar_embed_tabs_pre_jb = 0x7f080001;

	public static final int abc_action_bar_expanded_action_views_exclusive = 0x7f080004;

	/**
	 * Lowest value, 0x7f080000. Fields follow name order, not value order.
	 */
	public static final int abc_allow_stacked_button_bar = 0x7f080000;

	public static final int abc_config_actionMenuItemAllCaps = 0x7f080005;

	public static final int abc_config_allowActionMenuItemTextWithIcon = 0x7f080002;

	public static final int abc_config_closeDialogWhenTouchOutside = 0x7f080006;

	public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 0x7f080007;

	public static final int default_circle_indicator_centered = 0x7f080008;

	public static final int default_circle_indicator_snap = 0x7f080009;

	public static final int default_title_indicator_selected_bold = 0x7f08000a;
}
