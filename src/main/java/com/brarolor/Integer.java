package com.brarolor;

/**
 * Inside package com.brarolor the simple name Integer means this class, not java.lang.Integer. Write
 * java.lang.Integer in full here.
 */
public final class Integer {
    public static final int abc_config_activityDefaultDur = 0x7f0b0001;
    public static final int abc_config_activityShortDur = 0x7f0b0002;
    public static final int abc_max_action_buttons = 0x7f0b0000;
    public static final int cancel_button_image_alpha = 0x7f0b0003;
    public static final int default_circle_indicator_orientation = 0x7f0b0004;
    public static final int default_title_indicator_footer_indicator_style = 0x7f0b0005;
    public static final int google_play_services_version = 0x7f0b0006;
    public static final int status_bar_notification_info_maxnum = 0x7f0b0007;
}
