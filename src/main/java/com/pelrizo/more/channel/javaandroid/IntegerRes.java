/*
 * Holds the int resource id of each integer value. Every field except
 * default_circle_indicator_orientation is a compile-time constant; that one is set by the static
 * block when the class is initialized, so it cannot label a switch case.
 */
package com.pelrizo.more.channel.javaandroid;

/**
 * Resource ids of the integers defined in the xml values.
 */
public final class IntegerRes {
	public final static int abc_max_action_buttons = 2131427328;
	public final static int abc_config_activityDefaultDur = 2131427329;
	public final static int abc_config_activityShortDur = 2131427330;
	public final static int cancel_button_image_alpha = 2131427331;
	public final static int default_circle_indicator_orientation;
	public final static int default_title_indicator_footer_indicator_style = 2131427333;
	public final static int google_play_services_version = 2131427334;
	public final static int status_bar_notification_info_maxnum = 2131427335;

	static {
		default_circle_indicator_orientation = 2131427332;
	}
}
