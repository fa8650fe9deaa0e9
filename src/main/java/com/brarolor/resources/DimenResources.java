/*
 * Maps dimension-related names to int identifiers that share the high half 0x7f09, with low halves
 * covering 0x0000 through 0x0066, each used once: 103 values in all. Every field is a compile-time
 * constant, so javac copies the number into each caller, and reading one never initializes this
 * class. A changed value only takes effect in callers rebuilt against it. Fields follow name
 * order, so the numbers are scattered, with a low block 0x00 to 0x15 interleaved among the rest.
 */
package com.brarolor.resources;

public final class DimenResources {
	/**
	 * First field but not the lowest value. 0x16 starts the main run, which continues with 0x17
	 * and 0x18 after abc_action_bar_default_height_material breaks in with the low-block 0x0a.
	 */
	public static final int abc_action_bar_content_inset_material = 0x7f090016;

	public static final int abc_action_bar_default_height_material = 0x7f09000a;

	public static final int abc_action_bar_default_padding_end_material = 0x7f090017;

	public static final int abc_action_bar_default_padding_start_material = 0x7f090018;

	public static final int abc_action_bar_icon_vertical_padding_material = 0x7f09001a;

	public static final int abc_action_bar_overflow_padding_end_material = 0x7f09001b;

	public static final int abc_action_bar_overflow_padding_start_material = 0x7f09001c;

	public static final int abc_action_bar_progress_bar_size = 0x7f09000b;

	public static final int abc_action_bar_stacked_max_height = 0x7f09001d;

	public static final int abc_action_bar_stacked_tab_max_width = 0x7f09001e;

	public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f09001f;

	public static final int abc_action_bar_subtitle_top_margin_material = 0x7f090020;

	public static final int abc_action_button_min_height_material = 0x7f090021;

	public static final int abc_action_button_min_width_material = 0x7f090022;

	public static final int abc_action_button_min_width_overflow_material = 0x7f090023;

	/**
	 * Lowest value, 0x7f090000. The other low-block names fill 0x01 to 0x15, for example the
	 * actionbar_ height and width entries at 0x01 to 0x03.
	 */
	public static final int abc_alert_dialog_button_bar_height = 0x7f090000;

	public static final int abc_button_inset_horizontal_material = 0x7f090024;

	public static final int abc_button_inset_vertical_material = 0x7f090025;

	public static final int abc_button_padding_horizontal_material = 0x7f090026;

	public static final int abc_button_padding_vertical_material = 0x7f090027;

	/**
	 * abc_config_prefDialogWidth (0x0e) and the abc_dialog_fixed_ and abc_dialog_min_width_
	 * entries (0x0f to 0x14) form one low run. abc_search_view_text_min_width at 0x15 closes it.
	 */
	public static final int abc_config_prefDialogWidth = 0x7f09000e;

	public static final int abc_control_corner_material = 0x7f090028;

	public static final int abc_control_inset_material = 0x7f090029;

	public static final int abc_control_padding_material = 0x7f09002a;

	public static final int abc_dialog_fixed_height_major = 0x7f09000f;

	public static final int abc_dialog_fixed_height_minor = 0x7f090010;

	public static final int abc_dialog_fixed_width_major = 0x7f090011;

	public static final int abc_dialog_fixed_width_minor = 0x7f090012;

	public static final int abc_dialog_list_padding_vertical_material = 0x7f09002b;

	public static final int abc_dialog_min_width_major = 0x7f090013;

	public static final int abc_dialog_min_width_minor = 0x7f090014;

	public static final int abc_dialog_padding_material = 0x7f09002c;

	public static final int abc_dialog_padding_top_material = 0x7f09002d;

	public static final int abc_disabled_alpha_material_dark = 0x7f09002e;

	public static final int abc_disabled_alpha_material_light = 0x7f09002f;

	public static final int abc_dropdownitem_icon_width = 0x7f090030;

	public static final int abc_dropdownitem_text_padding_left = 0x7f090031;

	public static final int abc_dropdownitem_text_padding_right = 0x7f090032;

	public static final int abc_edit_text_inset_bottom_material = 0x7f090033;

	public static final int abc_edit_text_inset_horizontal_material = 0x7f090034;

	public static final int abc_edit_text_inset_top_material = 0x7f090035;

	public static final int abc_floating_window_z = 0x7f090036;

	public static final int abc_list_item_padding_horizontal_material = 0x7f090037;

	public static final int abc_panel_menu_list_width = 0x7f090038;

	public static final int abc_search_view_preferred_width = 0x7f090039;

	public static final int abc_search_view_text_min_width = 0x7f090015;

	public static final int abc_seekbar_track_background_height_material = 0x7f09003a;

	public static final int abc_seekbar_track_progress_height_material = 0x7f09003b;

	public static final int abc_select_dialog_padding_start_material = 0x7f09003c;

	/**
	 * Numerically, 0x19 belongs between abc_action_bar_default_padding_start_material (0x18) and
	 * abc_action_bar_icon_vertical_padding_material (0x1a), though by name it falls much later in
	 * the file.
	 */
	public static final int abc_switch_padding = 0x7f090019;

	/**
	 * The abc_text_size_ entries run 0x3d to 0x4b in name order. The two _toolbar variants are the
	 * exception: they take 0x0c and 0x0d from the low block.
	 */
	public static final int abc_text_size_body_1_material = 0x7f09003d;

	public static final int abc_text_size_body_2_material = 0x7f09003e;

	public static final int abc_text_size_button_material = 0x7f09003f;

	public static final int abc_text_size_caption_material = 0x7f090040;

	public static final int abc_text_size_display_1_material = 0x7f090041;

	public static final int abc_text_size_display_2_material = 0x7f090042;

	public static final int abc_text_size_display_3_material = 0x7f090043;

	public static final int abc_text_size_display_4_material = 0x7f090044;

	public static final int abc_text_size_headline_material = 0x7f090045;

	public static final int abc_text_size_large_material = 0x7f090046;

	public static final int abc_text_size_medium_material = 0x7f090047;

	public static final int abc_text_size_menu_material = 0x7f090048;

	public static final int abc_text_size_small_material = 0x7f090049;

	public static final int abc_text_size_subhead_material = 0x7f09004a;

	public static final int abc_text_size_subtitle_material_toolbar = 0x7f09000c;

	public static final int abc_text_size_title_material = 0x7f09004b;

	public static final int abc_text_size_title_material_toolbar = 0x7f09000d;

	public static final int actionbar_height = 0x7f090001;

	public static final int actionbar_item_height = 0x7f090002;

	public static final int actionbar_item_width = 0x7f090003;

	/**
	 * calendar_height (0x4c) resumes the main run right after abc_text_size_title_material (0x4b),
	 * skipping the low-block actionbar_ and container_header_ values 0x01 to 0x05.
	 */
	public static final int calendar_height = 0x7f09004c;

	public static final int container_header_icon_height = 0x7f090004;

	public static final int container_header_icon_width = 0x7f090005;

	public static final int default_circle_indicator_radius = 0x7f09004d;

	public static final int default_circle_indicator_stroke_width = 0x7f09004e;

	public static final int default_title_indicator_clip_padding = 0x7f09004f;

	public static final int default_title_indicator_footer_indicator_height = 0x7f090050;

	public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f090051;

	public static final int default_title_indicator_footer_line_height = 0x7f090052;

	public static final int default_title_indicator_footer_padding = 0x7f090053;

	public static final int default_title_indicator_text_size = 0x7f090054;

	public static final int default_title_indicator_title_padding = 0x7f090055;

	public static final int default_title_indicator_top_padding = 0x7f090056;

	/**
	 * disabled_alpha_material_dark and _light (0x57, 0x58) are separate from the
	 * abc_disabled_alpha_material_ pair at 0x2e and 0x2f. The two pairs share only the name stem.
	 */
	public static final int disabled_alpha_material_dark = 0x7f090057;

	public static final int disabled_alpha_material_light = 0x7f090058;

	/**
	 * group_icon_ (0x06, 0x07) and menu_icon_ (0x08, 0x09) fill the low block between
	 * container_header_icon_width (0x05) and abc_action_bar_default_height_material (0x0a).
	 */
	public static final int group_icon_height = 0x7f090006;

	public static final int group_icon_width = 0x7f090007;

	public static final int header_month_height = 0x7f090059;

	public static final int highlight_alpha_material_colored = 0x7f09005a;

	public static final int highlight_alpha_material_dark = 0x7f09005b;

	public static final int highlight_alpha_material_light = 0x7f09005c;

	/**
	 * The item_touch_helper_ entries take 0x5d to 0x5f, the three slots after the highlight_alpha_
	 * entries at 0x5a to 0x5c.
	 */
	public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f09005d;

	public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f09005e;

	public static final int item_touch_helper_swipe_escape_velocity = 0x7f09005f;

	public static final int menu_icon_height = 0x7f090008;

	public static final int menu_icon_width = 0x7f090009;

	public static final int notification_large_icon_height = 0x7f090060;

	public static final int notification_large_icon_width = 0x7f090061;

	public static final int notification_subtext_size = 0x7f090062;

	public static final int selected_day_radius = 0x7f090063;

	public static final int text_size_day = 0x7f090064;

	public static final int text_size_day_name = 0x7f090065;

	/**
	 * Last field and highest value, 0x7f090066. The notification_, selected_day_radius and
	 * text_size_ entries, 0x60 to 0x66, end the run.
	 */
	public static final int text_size_month = 0x7f090066;
}
