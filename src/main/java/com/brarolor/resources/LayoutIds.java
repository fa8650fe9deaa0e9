/*
 * Holds one int constant per layout name, every value sharing the upper half 0x7f03, with the
 * lower halves running from 0x0000 to 0x0032 without gap or repeat, one per field. Fields are
 * declared by name, and the values rise in that same order. Forty-nine fields are compile-time
 * constants set where declared. Two are blank finals that the static initializer assigns when the
 * class is first initialized.
 */
package com.brarolor.resources;

/** Layout resource IDs. */
public final class LayoutIds {
	public static final int abc_action_bar_title_item = 0x7f030000;
	public static final int abc_action_bar_up_container = 0x7f030001;
	public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
	public static final int abc_action_menu_item_layout = 0x7f030003;
	public static final int abc_action_menu_layout = 0x7f030004;
	public static final int abc_action_mode_bar = 0x7f030005;
	public static final int abc_action_mode_close_item_material = 0x7f030006;
	public static final int abc_activity_chooser_view = 0x7f030007;
	public static final int abc_activity_chooser_view_list_item = 0x7f030008;
	public static final int abc_alert_dialog_button_bar_material = 0x7f030009;
	public static final int abc_alert_dialog_material = 0x7f03000a;
	public static final int abc_dialog_title_material = 0x7f03000b;
	public static final int abc_expanded_menu_layout = 0x7f03000c;
	public static final int abc_list_menu_item_checkbox = 0x7f03000d;
	public static final int abc_list_menu_item_icon = 0x7f03000e;
	public static final int abc_list_menu_item_layout = 0x7f03000f;
	public static final int abc_list_menu_item_radio = 0x7f030010;
	public static final int abc_popup_menu_item_layout = 0x7f030011;
	public static final int abc_screen_content_include = 0x7f030012;
	public static final int abc_screen_simple = 0x7f030013;
	public static final int abc_screen_simple_overlay_action_mode = 0x7f030014;
	public static final int abc_screen_toolbar = 0x7f030015;
	public static final int abc_search_dropdown_item_icons_2line = 0x7f030016;
	public static final int abc_search_view = 0x7f030017;
	public static final int abc_select_dialog_material = 0x7f030018;
	public static final int calendar_week_view = 0x7f030019;
	/**
	 * Declared without a value, so it is not a constant variable: other classes read it at run
	 * time instead of inlining it, and it cannot serve as a switch case label. The static block
	 * supplies 0x7f03001a, which fills the gap between calendar_week_view and info_window.
	 */
	public static final int debugpreferences;
	public static final int info_window = 0x7f03001b;
	public static final int map_search_view_layout = 0x7f03001c;
	public static final int notification_media_action = 0x7f03001d;
	public static final int notification_media_cancel_action = 0x7f03001e;
	public static final int notification_template_big_media = 0x7f03001f;
	public static final int notification_template_big_media_narrow = 0x7f030020;
	public static final int notification_template_lines = 0x7f030021;
	public static final int notification_template_media = 0x7f030022;
	public static final int notification_template_part_chronometer = 0x7f030023;
	public static final int notification_template_part_time = 0x7f030024;
	public static final int recycleview_horizontal = 0x7f030025;
	public static final int recycleview_vertical = 0x7f030026;
	public static final int ref_item_list = 0x7f030027;
	public static final int ref_item_list_2 = 0x7f030028;
	public static final int select_dialog_item_material = 0x7f030029;
	public static final int select_dialog_multichoice_material = 0x7f03002a;
	public static final int select_dialog_singlechoice_material = 0x7f03002b;
	public static final int simple_list_item = 0x7f03002c;
	public static final int slideshow_controls = 0x7f03002d;
	/**
	 * Blank final like debugpreferences; its value 0x7f03002e, set below, sits between
	 * slideshow_controls and support_simple_spinner_dropdown_item.
	 */
	public static final int slideshow_tour;
	public static final int support_simple_spinner_dropdown_item = 0x7f03002f;
	public static final int text_bubble = 0x7f030030;
	public static final int webview = 0x7f030031;
	public static final int week_view_item = 0x7f030032;

	static {
		// Each blank final must be assigned exactly once here or the class does not compile;
		// reading either field from another class first runs this block.
		debugpreferences = 0x7f03001a;
		slideshow_tour = 0x7f03002e;
	}
}
