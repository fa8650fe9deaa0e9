/*
 * Maps color-related names to int identifiers that share the high half 0x7f0c, with low halves
 * covering 0x0000 through 0x0084, each used once. Fields are listed in name order, so a value's
 * neighbours in the file are not its numeric neighbours. Most fields are compile-time constants
 * that javac copies into callers. orange_EA571B_color and splash_screen_background_start are
 * instead blank finals filled in by the static initializer, so they are read at run time, and the
 * first such read runs that initializer. There are no methods or mutable state; the class only
 * supplies numbers by name.
 */
package com.brarolor.resources;

public final class ColorResources {
	/**
	 * Values 0x7f0c0074 to 0x7f0c0084 form the top block. The first three abc_ names take 0x74 to
	 * 0x76, while abc_input_method_navigation_guard just below drops to 0x16.
	 */
	public static final int abc_background_cache_hint_selector_material_dark = 0x7f0c0074;

	public static final int abc_background_cache_hint_selector_material_light = 0x7f0c0075;

	public static final int abc_color_highlight_material = 0x7f0c0076;

	public static final int abc_input_method_navigation_guard = 0x7f0c0016;

	public static final int abc_primary_text_disable_only_material_dark = 0x7f0c0077;

	public static final int abc_primary_text_disable_only_material_light = 0x7f0c0078;

	public static final int abc_primary_text_material_dark = 0x7f0c0079;

	public static final int abc_primary_text_material_light = 0x7f0c007a;

	public static final int abc_search_url_text = 0x7f0c007b;

	public static final int abc_search_url_text_holo = 0x7f0c007c;

	/**
	 * abc_search_url_text_normal, _pressed and _selected take 0x17 to 0x19, far from
	 * abc_search_url_text at 0x7b and _holo at 0x7c, so a suffix implies no fixed offset from the
	 * base name.
	 */
	public static final int abc_search_url_text_normal = 0x7f0c0017;

	public static final int abc_search_url_text_pressed = 0x7f0c0018;

	public static final int abc_search_url_text_selected = 0x7f0c0019;

	public static final int abc_secondary_text_material_dark = 0x7f0c007d;

	public static final int abc_secondary_text_material_light = 0x7f0c007e;

	/**
	 * Dark and light variants are two separate constants, 0x7f0c001a and 0x7f0c001b here. The
	 * pairing exists only in the names, so code must pick one of them explicitly.
	 */
	public static final int accent_material_dark = 0x7f0c001a;

	public static final int accent_material_light = 0x7f0c001b;

	/**
	 * Lowest value in the class, 0x7f0c0000. The action_menu_ and actionbar_ names run 0x00 to
	 * 0x07 in name order.
	 */
	public static final int action_menu_background_color = 0x7f0c0000;

	public static final int action_menu_text_color = 0x7f0c0001;

	public static final int actionbar_background_end = 0x7f0c0002;

	public static final int actionbar_background_item_pressed_end = 0x7f0c0003;

	public static final int actionbar_background_item_pressed_start = 0x7f0c0004;

	public static final int actionbar_background_start = 0x7f0c0005;

	public static final int actionbar_separator = 0x7f0c0006;

	public static final int actionbar_title = 0x7f0c0007;

	public static final int background_floating_material_dark = 0x7f0c001c;

	public static final int background_floating_material_light = 0x7f0c001d;

	public static final int background_material_dark = 0x7f0c001e;

	public static final int background_material_light = 0x7f0c001f;

	public static final int breadcrumbs_text_color = 0x7f0c0008;

	public static final int bright_foreground_disabled_material_dark = 0x7f0c0020;

	public static final int bright_foreground_disabled_material_light = 0x7f0c0021;

	public static final int bright_foreground_inverse_material_dark = 0x7f0c0022;

	public static final int bright_foreground_inverse_material_light = 0x7f0c0023;

	public static final int bright_foreground_material_dark = 0x7f0c0024;

	public static final int bright_foreground_material_light = 0x7f0c0025;

	public static final int button_material_dark = 0x7f0c0026;

	public static final int button_material_light = 0x7f0c0027;

	public static final int common_action_bar_splitter = 0x7f0c0028;

	/**
	 * The unsuffixed name, 0x7f0c007f, is its own constant and not the base of its _default,
	 * _disabled, _focused and _pressed siblings at 0x29 to 0x2c. The same holds for the light set
	 * (0x80 against 0x2d to 0x30) and both plus sets (0x81 and 0x82 against 0x31 to 0x38).
	 */
	public static final int common_google_signin_btn_text_dark = 0x7f0c007f;

	public static final int common_google_signin_btn_text_dark_default = 0x7f0c0029;

	public static final int common_google_signin_btn_text_dark_disabled = 0x7f0c002a;

	public static final int common_google_signin_btn_text_dark_focused = 0x7f0c002b;

	public static final int common_google_signin_btn_text_dark_pressed = 0x7f0c002c;

	public static final int common_google_signin_btn_text_light = 0x7f0c0080;

	public static final int common_google_signin_btn_text_light_default = 0x7f0c002d;

	public static final int common_google_signin_btn_text_light_disabled = 0x7f0c002e;

	public static final int common_google_signin_btn_text_light_focused = 0x7f0c002f;

	public static final int common_google_signin_btn_text_light_pressed = 0x7f0c0030;

	public static final int common_plus_signin_btn_text_dark = 0x7f0c0081;

	public static final int common_plus_signin_btn_text_dark_default = 0x7f0c0031;

	public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0c0032;

	public static final int common_plus_signin_btn_text_dark_focused = 0x7f0c0033;

	public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0c0034;

	public static final int common_plus_signin_btn_text_light = 0x7f0c0082;

	public static final int common_plus_signin_btn_text_light_default = 0x7f0c0035;

	public static final int common_plus_signin_btn_text_light_disabled = 0x7f0c0036;

	public static final int common_plus_signin_btn_text_light_focused = 0x7f0c0037;

	public static final int common_plus_signin_btn_text_light_pressed = 0x7f0c0038;

	/**
	 * The default_circle_indicator_ and default_title_indicator_ colors run 0x39 to 0x3d, right
	 * after the last plus-signin variant at 0x38.
	 */
	public static final int default_circle_indicator_fill_color = 0x7f0c0039;

	public static final int default_circle_indicator_stroke_color = 0x7f0c003a;

	public static final int default_title_indicator_footer_color = 0x7f0c003b;

	public static final int default_title_indicator_selected_color = 0x7f0c003c;

	public static final int default_title_indicator_text_color = 0x7f0c003d;

	/**
	 * dialog_text_color (0x09) and dialog_title_divider (0x0a) drop back into the low block
	 * although they come after 0x3d in name order.
	 */
	public static final int dialog_text_color = 0x7f0c0009;

	public static final int dialog_title_divider = 0x7f0c000a;

	public static final int dim_foreground_disabled_material_dark = 0x7f0c003e;

	public static final int dim_foreground_disabled_material_light = 0x7f0c003f;

	public static final int dim_foreground_material_dark = 0x7f0c0040;

	public static final int dim_foreground_material_light = 0x7f0c0041;

	public static final int edit_text_color = 0x7f0c000b;

	public static final int flat_menu_item_color = 0x7f0c0042;

	public static final int foreground_material_dark = 0x7f0c0043;

	public static final int foreground_material_light = 0x7f0c0044;

	public static final int fragmentbackground = 0x7f0c000c;

	public static final int group_text_color = 0x7f0c000d;

	public static final int header_text_color = 0x7f0c000e;

	public static final int highlighted_text_material_dark = 0x7f0c0045;

	public static final int highlighted_text_material_light = 0x7f0c0046;

	public static final int hint_foreground_material_dark = 0x7f0c0047;

	public static final int hint_foreground_material_light = 0x7f0c0048;

	public static final int list_item_pressed = 0x7f0c000f;

	/**
	 * The material_blue_grey_, material_deep_teal_ and material_grey_ values run 0x49 to 0x54
	 * without a gap.
	 */
	public static final int material_blue_grey_800 = 0x7f0c0049;

	public static final int material_blue_grey_900 = 0x7f0c004a;

	public static final int material_blue_grey_950 = 0x7f0c004b;

	public static final int material_deep_teal_200 = 0x7f0c004c;

	public static final int material_deep_teal_500 = 0x7f0c004d;

	public static final int material_grey_100 = 0x7f0c004e;

	public static final int material_grey_300 = 0x7f0c004f;

	/**
	 * Names sort as strings, so material_grey_50 (0x50) follows material_grey_300 (0x4f) and
	 * precedes material_grey_600 (0x51), regardless of the numeric size of the suffix.
	 */
	public static final int material_grey_50 = 0x7f0c0050;

	public static final int material_grey_600 = 0x7f0c0051;

	public static final int material_grey_800 = 0x7f0c0052;

	public static final int material_grey_850 = 0x7f0c0053;

	public static final int material_grey_900 = 0x7f0c0054;

	public static final int menu_background_color = 0x7f0c0010;

	public static final int menu_item_pressed = 0x7f0c0011;

	/**
	 * Declared without an initializer, so it is a blank final and not a compile-time constant.
	 * Callers read it at run time instead of inlining it, it cannot serve as a switch case label,
	 * and the static block must assign it exactly once or compilation fails. Its value,
	 * 0x7f0c0055, fills the slot between material_grey_900 (0x54) and orange_end_color (0x56).
	 */
	public static final int orange_EA571B_color;

	public static final int orange_end_color = 0x7f0c0056;

	public static final int orange_start_color = 0x7f0c0057;

	public static final int primary_dark_material_dark = 0x7f0c0058;

	public static final int primary_dark_material_light = 0x7f0c0059;

	public static final int primary_material_dark = 0x7f0c005a;

	public static final int primary_material_light = 0x7f0c005b;

	public static final int primary_text_default_material_dark = 0x7f0c005c;

	public static final int primary_text_default_material_light = 0x7f0c005d;

	public static final int primary_text_disabled_material_dark = 0x7f0c005e;

	public static final int primary_text_disabled_material_light = 0x7f0c005f;

	public static final int required_back_color = 0x7f0c0012;

	public static final int ripple_material_dark = 0x7f0c0060;

	public static final int ripple_material_light = 0x7f0c0061;

	public static final int secondary_text_default_material_dark = 0x7f0c0062;

	public static final int secondary_text_default_material_light = 0x7f0c0063;

	public static final int secondary_text_disabled_material_dark = 0x7f0c0064;

	public static final int secondary_text_disabled_material_light = 0x7f0c0065;

	public static final int spinner_text_color = 0x7f0c0013;

	public static final int splash_screen_background_end = 0x7f0c0066;

	/**
	 * Same blank-final arrangement as orange_EA571B_color. Its static assignment, 0x7f0c0067, sits
	 * between splash_screen_background_end (0x66) and switch_thumb_disabled_material_dark (0x68),
	 * so the range stays gap-free.
	 */
	public static final int splash_screen_background_start;

	public static final int switch_thumb_disabled_material_dark = 0x7f0c0068;

	public static final int switch_thumb_disabled_material_light = 0x7f0c0069;

	/**
	 * switch_thumb_material_dark and _light take the two highest values, 0x83 and 0x84, while
	 * their _disabled and _normal siblings sit at 0x68 to 0x6b.
	 */
	public static final int switch_thumb_material_dark = 0x7f0c0083;

	public static final int switch_thumb_material_light = 0x7f0c0084;

	public static final int switch_thumb_normal_material_dark = 0x7f0c006a;

	public static final int switch_thumb_normal_material_light = 0x7f0c006b;

	/**
	 * text_color (0x14) and twoline_header_text_color (0x15) close the low block 0x00 to 0x15.
	 */
	public static final int text_color = 0x7f0c0014;

	public static final int twoline_header_text_color = 0x7f0c0015;

	/**
	 * The vpi__ names run 0x6c to 0x73, ending just below the top block that starts at 0x74.
	 */
	public static final int vpi__background_holo_dark = 0x7f0c006c;

	public static final int vpi__background_holo_light = 0x7f0c006d;

	public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f0c006e;

	public static final int vpi__bright_foreground_disabled_holo_light = 0x7f0c006f;

	public static final int vpi__bright_foreground_holo_dark = 0x7f0c0070;

	public static final int vpi__bright_foreground_holo_light = 0x7f0c0071;

	public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f0c0072;

	public static final int vpi__bright_foreground_inverse_holo_light = 0x7f0c0073;

	static {
		// Neither assignment reads the other, so their order does not matter. Both run once,
		// during class initialization. That happens on the first access to either blank final, but
		// not on reads of the inlined constants, which never touch this class.
		orange_EA571B_color = 0x7f0c0055;
		splash_screen_background_start = 0x7f0c0067;
	}
}
