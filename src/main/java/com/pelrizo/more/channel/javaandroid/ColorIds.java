/*
 * Holds int constants for named color resources, read as ColorIds.name with nothing computed and
 * no state. Values run from 2131492864 to 2131492996, above every AttrResourceIds and
 * BoolResourceIds value, so a bare number shows which class it belongs to. Fields are listed by
 * name, and their numbers rise and fall down the list.
 */
package com.pelrizo.more.channel.javaandroid;

/**
 * Every member is a static final int with a literal value, so each can serve as a case label in a
 * switch over a color ID. A reader compiled against an old value keeps that value until it is
 * recompiled.
 */
public final class ColorIds {
    /**
     * This sits in the upper run from 2131492980 to 2131492996 together with
     * abc_color_highlight_material and the abc_primary_text, abc_secondary_text,
     * abc_search_url_text and _holo fields. abc_search_url_text_normal, _pressed and _selected are
     * far lower, at 2131492887 to 2131492889.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131492980;
    public static final int abc_background_cache_hint_selector_material_light = 2131492981;
    public static final int abc_color_highlight_material = 2131492982;
    public static final int abc_input_method_navigation_guard = 2131492886;
    public static final int abc_primary_text_disable_only_material_dark = 2131492983;
    public static final int abc_primary_text_disable_only_material_light = 2131492984;
    public static final int abc_primary_text_material_dark = 2131492985;
    public static final int abc_primary_text_material_light = 2131492986;
    public static final int abc_search_url_text = 2131492987;
    public static final int abc_search_url_text_holo = 2131492988;
    public static final int abc_search_url_text_normal = 2131492887;
    public static final int abc_search_url_text_pressed = 2131492888;
    public static final int abc_search_url_text_selected = 2131492889;
    public static final int abc_secondary_text_material_dark = 2131492989;
    public static final int abc_secondary_text_material_light = 2131492990;
    public static final int accent_material_dark = 2131492890;
    public static final int accent_material_light = 2131492891;
    /**
     * At 2131492864 this is the lowest value in the class. The action_menu_, actionbar_, dialog_
     * and other unprefixed color names through twoline_header_text_color fall between it and
     * 2131492885.
     */
    public static final int action_menu_background_color = 2131492864;
    public static final int action_menu_text_color = 2131492865;
    public static final int actionbar_background_end = 2131492866;
    public static final int actionbar_background_item_pressed_end = 2131492867;
    public static final int actionbar_background_item_pressed_start = 2131492868;
    public static final int actionbar_background_start = 2131492869;
    public static final int actionbar_separator = 2131492870;
    public static final int actionbar_title = 2131492871;
    public static final int background_floating_material_dark = 2131492892;
    public static final int background_floating_material_light = 2131492893;
    public static final int background_material_dark = 2131492894;
    public static final int background_material_light = 2131492895;
    public static final int breadcrumbs_text_color = 2131492872;
    public static final int bright_foreground_disabled_material_dark = 2131492896;
    public static final int bright_foreground_disabled_material_light = 2131492897;
    public static final int bright_foreground_inverse_material_dark = 2131492898;
    public static final int bright_foreground_inverse_material_light = 2131492899;
    public static final int bright_foreground_material_dark = 2131492900;
    public static final int bright_foreground_material_light = 2131492901;
    public static final int button_material_dark = 2131492902;
    public static final int button_material_light = 2131492903;
    public static final int common_action_bar_splitter = 2131492904;
    /**
     * The plain name is 2131492991, far from its _default, _disabled, _focused and _pressed forms
     * at 2131492905 to 2131492908. The light version splits the same way (2131492992 against
     * 2131492909 to 2131492912), as do both common_plus versions (2131492993 and 2131492994).
     */
    public static final int common_google_signin_btn_text_dark = 2131492991;
    public static final int common_google_signin_btn_text_dark_default = 2131492905;
    public static final int common_google_signin_btn_text_dark_disabled = 2131492906;
    public static final int common_google_signin_btn_text_dark_focused = 2131492907;
    public static final int common_google_signin_btn_text_dark_pressed = 2131492908;
    public static final int common_google_signin_btn_text_light = 2131492992;
    public static final int common_google_signin_btn_text_light_default = 2131492909;
    public static final int common_google_signin_btn_text_light_disabled = 2131492910;
    public static final int common_google_signin_btn_text_light_focused = 2131492911;
    public static final int common_google_signin_btn_text_light_pressed = 2131492912;
    public static final int common_plus_signin_btn_text_dark = 2131492993;
    public static final int common_plus_signin_btn_text_dark_default = 2131492913;
    public static final int common_plus_signin_btn_text_dark_disabled = 2131492914;
    public static final int common_plus_signin_btn_text_dark_focused = 2131492915;
    public static final int common_plus_signin_btn_text_dark_pressed = 2131492916;
    public static final int common_plus_signin_btn_text_light = 2131492994;
    public static final int common_plus_signin_btn_text_light_default = 2131492917;
    public static final int common_plus_signin_btn_text_light_disabled = 2131492918;
    public static final int common_plus_signin_btn_text_light_focused = 2131492919;
    public static final int common_plus_signin_btn_text_light_pressed = 2131492920;
    /**
     * The five default_ indicator colors take 2131492921 to 2131492925 in name order. The similar
     * names in BoolResourceIds hold values near 2131230728, so using a field from the wrong class
     * looks up a different resource.
     */
    public static final int default_circle_indicator_fill_color = 2131492921;
    public static final int default_circle_indicator_stroke_color = 2131492922;
    public static final int default_title_indicator_footer_color = 2131492923;
    public static final int default_title_indicator_selected_color = 2131492924;
    public static final int default_title_indicator_text_color = 2131492925;
    public static final int dialog_text_color = 2131492873;
    public static final int dialog_title_divider = 2131492874;
    public static final int dim_foreground_disabled_material_dark = 2131492926;
    public static final int dim_foreground_disabled_material_light = 2131492927;
    public static final int dim_foreground_material_dark = 2131492928;
    public static final int dim_foreground_material_light = 2131492929;
    public static final int edit_text_color = 2131492875;
    public static final int foreground_material_dark = 2131492931;
    public static final int foreground_material_light = 2131492932;
    public static final int fragmentbackground = 2131492876;
    public static final int group_text_color = 2131492877;
    public static final int header_text_color = 2131492878;
    public static final int highlighted_text_material_dark = 2131492933;
    public static final int highlighted_text_material_light = 2131492934;
    public static final int hint_foreground_material_dark = 2131492935;
    public static final int hint_foreground_material_light = 2131492936;
    public static final int list_item_pressed = 2131492879;
    public static final int material_blue_grey_800 = 2131492937;
    public static final int material_blue_grey_900 = 2131492938;
    public static final int material_blue_grey_950 = 2131492939;
    public static final int material_deep_teal_200 = 2131492940;
    public static final int material_deep_teal_500 = 2131492941;
    public static final int material_grey_100 = 2131492942;
    public static final int material_grey_300 = 2131492943;
    /**
     * The suffixes are sorted as text, so material_grey_50 (2131492944) comes after
     * material_grey_300 (2131492943) and before material_grey_600 (2131492945).
     */
    public static final int material_grey_50 = 2131492944;
    public static final int material_grey_600 = 2131492945;
    public static final int material_grey_800 = 2131492946;
    public static final int material_grey_850 = 2131492947;
    public static final int material_grey_900 = 2131492948;
    public static final int menu_background_color = 2131492880;
    /**
     * Many dark/light pairs take consecutive values with dark first. For example,
     * primary_material_dark and primary_material_light are 2131492954 and 2131492955.
     */
    public static final int primary_dark_material_dark = 2131492952;
    public static final int primary_dark_material_light = 2131492953;
    public static final int primary_material_dark = 2131492954;
    public static final int primary_material_light = 2131492955;
    public static final int primary_text_default_material_dark = 2131492956;
    public static final int primary_text_default_material_light = 2131492957;
    public static final int primary_text_disabled_material_dark = 2131492958;
    public static final int primary_text_disabled_material_light = 2131492959;
    public static final int required_back_color = 2131492882;
    public static final int ripple_material_dark = 2131492960;
    public static final int ripple_material_light = 2131492961;
    public static final int secondary_text_default_material_dark = 2131492962;
    public static final int secondary_text_default_material_light = 2131492963;
    public static final int secondary_text_disabled_material_dark = 2131492964;
    public static final int secondary_text_disabled_material_light = 2131492965;
    public static final int spinner_text_color = 2131492883;
    /**
     * splash_screen_background_end (2131492966) is one below splash_screen_background_start
     * (2131492967) because end sorts before start by name. Code that needs the start color must
     * use the _start field rather than assume the lower value.
     */
    public static final int splash_screen_background_end = 2131492966;
    public static final int splash_screen_background_start = 2131492967;
    public static final int switch_thumb_disabled_material_dark = 2131492968;
    public static final int switch_thumb_disabled_material_light = 2131492969;
    /**
     * switch_thumb_material_dark and _light, at 2131492995 and 2131492996, are the two highest
     * values in the class. switch_thumb_disabled and switch_thumb_normal sit far lower, at
     * 2131492968 to 2131492971.
     */
    public static final int switch_thumb_material_dark = 2131492995;
    public static final int switch_thumb_material_light = 2131492996;
    public static final int switch_thumb_normal_material_dark = 2131492970;
    public static final int switch_thumb_normal_material_light = 2131492971;
    public static final int text_color = 2131492884;
    public static final int twoline_header_text_color = 2131492885;
    /**
     * The vpi__ fields keep a double underscore in their names and take 2131492972 to 2131492979.
     * Each dark field is directly below its light partner, as with vpi__background_holo_dark
     * 2131492972 and vpi__background_holo_light 2131492973.
     */
    public static final int vpi__background_holo_dark = 2131492972;
    public static final int vpi__background_holo_light = 2131492973;
    public static final int vpi__bright_foreground_disabled_holo_dark = 2131492974;
    public static final int vpi__bright_foreground_disabled_holo_light = 2131492975;
    public static final int vpi__bright_foreground_holo_dark = 2131492976;
    public static final int vpi__bright_foreground_holo_light = 2131492977;
    public static final int vpi__bright_foreground_inverse_holo_dark = 2131492978;
    public static final int vpi__bright_foreground_inverse_holo_light = 2131492979;
}
