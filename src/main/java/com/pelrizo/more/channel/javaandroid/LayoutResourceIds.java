/*
 * Holds a fixed public int constant for each listed layout name, so other code can refer to these
 * values by name. Nothing here computes, validates or looks up the values; they are literals, and
 * changing one means editing it here.
 */
package com.pelrizo.more.channel.javaandroid;

public final class LayoutResourceIds {

    /**
     * Public constructor that does nothing; every member is static, so an instance carries no
     * state.
     */
    public LayoutResourceIds() {
        super();
    }


    /**
     * The abc_ group rises in steps of one from 2130903040 to 2130903064, and the names after it
     * continue the same sequence.
     */
    public final static int abc_action_bar_title_item = 2130903040;
    public final static int abc_action_bar_up_container = 2130903041;
    public final static int abc_action_bar_view_list_nav_layout = 2130903042;
    public final static int abc_action_menu_item_layout = 2130903043;
    public final static int abc_action_menu_layout = 2130903044;
    public final static int abc_action_mode_bar = 2130903045;
    public final static int abc_action_mode_close_item_material = 2130903046;
    public final static int abc_activity_chooser_view = 2130903047;
    public final static int abc_activity_chooser_view_list_item = 2130903048;
    public final static int abc_alert_dialog_button_bar_material = 2130903049;
    public final static int abc_alert_dialog_material = 2130903050;
    public final static int abc_dialog_title_material = 2130903051;
    public final static int abc_expanded_menu_layout = 2130903052;
    public final static int abc_list_menu_item_checkbox = 2130903053;
    public final static int abc_list_menu_item_icon = 2130903054;
    public final static int abc_list_menu_item_layout = 2130903055;
    public final static int abc_list_menu_item_radio = 2130903056;
    public final static int abc_popup_menu_item_layout = 2130903057;
    public final static int abc_screen_content_include = 2130903058;
    public final static int abc_screen_simple = 2130903059;
    public final static int abc_screen_simple_overlay_action_mode = 2130903060;
    public final static int abc_screen_toolbar = 2130903061;
    public final static int abc_search_dropdown_item_icons_2line = 2130903062;
    public final static int abc_search_view = 2130903063;
    public final static int abc_select_dialog_material = 2130903064;
    /**
     * Values rise with the alphabetical order of the names, so a name inserted mid-list would
     * break that ordering unless the later values move too.
     */
    public final static int calendar_week_view = 2130903065;
    public final static int debugpreferences = 2130903066;
    public final static int info_window = 2130903067;
    public final static int map_search_view_layout = 2130903068;
    public final static int notification_media_action = 2130903069;
    public final static int notification_media_cancel_action = 2130903070;
    public final static int notification_template_big_media = 2130903071;
    public final static int notification_template_big_media_narrow = 2130903072;
    public final static int notification_template_lines = 2130903073;
    public final static int notification_template_media = 2130903074;
    public final static int notification_template_part_chronometer = 2130903075;
    public final static int notification_template_part_time = 2130903076;
    public final static int recycleview_horizontal = 2130903077;
    public final static int recycleview_vertical = 2130903078;
    public final static int ref_item_list = 2130903079;
    public final static int ref_item_list_2 = 2130903080;
    public final static int select_dialog_item_material = 2130903081;
    public final static int select_dialog_multichoice_material = 2130903082;
    public final static int select_dialog_singlechoice_material = 2130903083;
    public final static int simple_list_item = 2130903084;
    public final static int slideshow_controls = 2130903085;
    /**
     * The sequence skips a value before this entry, going from 2130903085 to 2130903087. The ids
     * are therefore not strictly consecutive and must not be derived by arithmetic from a
     * neighbour.
     */
    public final static int support_simple_spinner_dropdown_item = 2130903087;
    public final static int text_bubble = 2130903088;
    public final static int webview = 2130903089;
    public final static int week_view_item = 2130903090;
}
