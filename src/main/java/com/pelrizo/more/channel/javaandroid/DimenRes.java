/*
 * Lists the int resource id of each dimension named in the xml values, one public static final
 * field per name. Most fields get a literal where they are declared and are compile-time
 * constants; a few are blank finals that the static block assigns once, when the class is first
 * initialized. The two kinds act differently for callers: javac copies a constant's value into
 * every class that reads it, so a changed value reaches those callers only after they are
 * recompiled, while a blank final is read at run time and cannot serve as a switch case label or
 * an annotation value.
 */
package com.pelrizo.more.channel.javaandroid;

/**
 * Resource ids of the dimensions defined in the xml values.
 */
public final class DimenRes {
	/**
	 * Declaration order says nothing about the values: this entry holds 2131296278 while the next
	 * holds 2131296266, so neighbouring fields are not neighbouring ids.
	 */
	public final static int abc_action_bar_content_inset_material = 2131296278;
	public final static int abc_action_bar_default_height_material = 2131296266;
	public final static int abc_action_bar_progress_bar_size = 2131296267;
	public final static int abc_config_prefDialogWidth = 2131296270;
	public final static int abc_text_size_subtitle_material_toolbar = 2131296268;
	public final static int abc_text_size_title_material_toolbar = 2131296269;
	public final static int abc_search_view_text_min_width = 2131296277;
	public final static int abc_switch_padding = 2131296281;
	public final static int abc_action_bar_default_padding_end_material = 2131296279;
	public final static int abc_action_bar_default_padding_start_material = 2131296280;
	public final static int abc_action_bar_icon_vertical_padding_material = 2131296282;
	public final static int abc_action_bar_overflow_padding_end_material = 2131296283;
	public final static int abc_action_bar_overflow_padding_start_material = 2131296284;
	public final static int abc_action_bar_stacked_max_height = 2131296285;
	public final static int abc_action_bar_stacked_tab_max_width = 2131296286;
	public final static int abc_action_bar_subtitle_bottom_margin_material = 2131296287;
	public final static int abc_action_bar_subtitle_top_margin_material = 2131296288;
	public final static int abc_action_button_min_height_material = 2131296289;
	public final static int abc_action_button_min_width_material = 2131296290;
	public final static int abc_action_button_min_width_overflow_material = 2131296291;
	/**
	 * Minor and major are separate ids, and the minor one is listed first though its value is
	 * higher: height_minor is 2131296272 and height_major 2131296271, so swapping the names picks
	 * the other size.
	 */
	public final static int abc_dialog_fixed_height_minor = 2131296272;
	public final static int abc_dialog_fixed_height_major = 2131296271;
	public final static int abc_dialog_fixed_width_minor = 2131296274;
	public final static int abc_dialog_fixed_width_major = 2131296273;
	public final static int abc_dialog_min_width_minor = 2131296276;
	public final static int abc_dialog_min_width_major = 2131296275;
	public final static int abc_dialog_padding_top_material = 2131296301;
	public final static int abc_dialog_padding_material = 2131296300;
	public final static int abc_dropdownitem_text_padding_right = 2131296306;
	public final static int abc_dropdownitem_text_padding_left = 2131296305;
	public final static int abc_search_view_preferred_width = 2131296313;
	public final static int abc_dialog_list_padding_vertical_material = 2131296299;
	public final static int abc_select_dialog_padding_start_material = 2131296316;
	public final static int abc_list_item_padding_horizontal_material = 2131296311;
	public final static int abc_button_inset_horizontal_material = 2131296292;
	public final static int abc_button_inset_vertical_material = 2131296293;
	public final static int abc_button_padding_vertical_material = 2131296295;
	public final static int abc_button_padding_horizontal_material = 2131296294;
	public final static int abc_control_padding_material = 2131296298;
	public final static int abc_control_inset_material = 2131296297;
	public final static int abc_control_corner_material = 2131296296;
	public final static int abc_dropdownitem_icon_width = 2131296304;
	/**
	 * Light and dark are separate ids, 2131296303 and 2131296302, so each theme has to name its
	 * own field.
	 */
	public final static int abc_disabled_alpha_material_light = 2131296303;
	public final static int abc_disabled_alpha_material_dark = 2131296302;
	public final static int abc_edit_text_inset_bottom_material = 2131296307;
	public final static int abc_edit_text_inset_horizontal_material = 2131296308;
	public final static int abc_edit_text_inset_top_material = 2131296309;
	public final static int abc_floating_window_z = 2131296310;
	public final static int abc_panel_menu_list_width = 2131296312;
	public final static int abc_seekbar_track_progress_height_material = 2131296315;
	public final static int abc_seekbar_track_background_height_material = 2131296314;
	public final static int abc_text_size_body_1_material = 2131296317;
	public final static int abc_text_size_body_2_material = 2131296318;
	public final static int abc_text_size_button_material = 2131296319;
	public final static int abc_text_size_caption_material = 2131296320;
	public final static int abc_text_size_display_1_material = 2131296321;
	public final static int abc_text_size_display_2_material = 2131296322;
	public final static int abc_text_size_display_3_material = 2131296323;
	public final static int abc_text_size_display_4_material = 2131296324;
	public final static int abc_text_size_headline_material = 2131296325;
	public final static int abc_text_size_large_material = 2131296326;
	public final static int abc_text_size_medium_material = 2131296327;
	public final static int abc_text_size_menu_material = 2131296328;
	public final static int abc_text_size_small_material = 2131296329;
	public final static int abc_text_size_subhead_material = 2131296330;
	public final static int abc_text_size_title_material = 2131296331;
	/**
	 * These unprefixed alpha ids differ from the abc_ ones above despite the similar names:
	 * disabled_alpha_material_dark is 2131296343 while abc_disabled_alpha_material_dark is
	 * 2131296302, so each prefix reads a different entry.
	 */
	public final static int disabled_alpha_material_dark = 2131296343;
	public final static int disabled_alpha_material_light = 2131296344;
	public final static int highlight_alpha_material_colored = 2131296346;
	public final static int highlight_alpha_material_dark = 2131296347;
	public final static int highlight_alpha_material_light = 2131296348;
	public final static int item_touch_helper_max_drag_scroll_per_frame = 2131296349;
	public final static int item_touch_helper_swipe_escape_max_velocity = 2131296350;
	public final static int item_touch_helper_swipe_escape_velocity = 2131296351;
	public final static int notification_large_icon_width = 2131296353;
	public final static int notification_subtext_size = 2131296354;
	/**
	 * Unlike most fields here, the two circle indicator ids have no value at their declaration.
	 * The static block must assign each exactly once, as Java requires, which makes them run-time
	 * values rather than compile-time constants.
	 */
	public final static int default_circle_indicator_stroke_width;
	public final static int default_circle_indicator_radius;
	public final static int default_title_indicator_clip_padding = 2131296335;
	public final static int default_title_indicator_footer_indicator_height = 2131296336;
	public final static int default_title_indicator_footer_indicator_underline_padding = 2131296337;
	public final static int default_title_indicator_footer_line_height = 2131296338;
	public final static int default_title_indicator_footer_padding = 2131296339;
	public final static int default_title_indicator_text_size = 2131296340;
	public final static int default_title_indicator_title_padding = 2131296341;
	public final static int default_title_indicator_top_padding = 2131296342;
	public final static int notification_large_icon_height = 2131296352;

	/**
	 * Width and height are separate ids with height one below width, group_icon_width 2131296263
	 * and group_icon_height 2131296262; the actionbar item, menu icon and container header icon
	 * pairs below follow the same pattern.
	 */
	public final static int group_icon_width = 2131296263;
	public final static int group_icon_height = 2131296262;

	public final static int actionbar_item_width = 2131296259;
	public final static int actionbar_item_height = 2131296258;
	public final static int actionbar_height = 2131296257;
	public final static int abc_alert_dialog_button_bar_height = 2131296256;

	public final static int menu_icon_width = 2131296265;
	public final static int menu_icon_height = 2131296264;

	public final static int container_header_icon_width = 2131296261;
	public final static int container_header_icon_height = 2131296260;

	/**
	 * These six calendar sizes are declared without values and set in the static block. Code that
	 * compares an id against them has to use if tests, since a switch case label needs a
	 * compile-time constant.
	 */
	public final static int text_size_day_name;
	public final static int text_size_month;
	public final static int text_size_day;
	public final static int selected_day_radius;
	public final static int calendar_height;
	public final static int header_month_height;

	static {
		calendar_height = 2131296332;
		default_circle_indicator_radius = 2131296333;
		default_circle_indicator_stroke_width = 2131296334;
		header_month_height = 2131296345;
		selected_day_radius = 2131296355;
		text_size_day = 2131296356;
		text_size_day_name = 2131296357;
		text_size_month = 2131296358;
	}
}
