/*
 * Nineteen int constants whose values climb by one, from 0x7f060000 for ballon_gx_prefix to
 * 0x7f060012 for visibility_ground_overlay, in the same order as the names are declared, so no
 * value repeats. Each is a compile-time constant, so classes that use one embed its number and
 * must be recompiled if it changes.
 */
package com.brarolor.resources;

/** Resource IDs. */
public final class StringIds {
	public static final int ballon_gx_prefix = 0x7f060000;
	public static final int basic_folder = 0x7f060001;
	public static final int basic_placemark = 0x7f060002;
	public static final int cdata = 0x7f060003;
	public static final int default_balloon = 0x7f060004;
	public static final int document_nest = 0x7f060005;
	public static final int draw_order_ground_overlay = 0x7f060006;
	public static final int extended_data = 0x7f060007;
	public static final int ground_overlay = 0x7f060008;
	public static final int ground_overlay_color = 0x7f060009;
	public static final int gtm_analytics = 0x7f06000a;
	public static final int inline_style = 0x7f06000b;
	public static final int multigeometry_placemarks = 0x7f06000c;
	public static final int multiple_placemarks = 0x7f06000d;
	public static final int nested_folders = 0x7f06000e;
	public static final int nested_multigeometry = 0x7f06000f;
	public static final int unknwown_folder = 0x7f060010;
	public static final int unsupported = 0x7f060011;
	public static final int visibility_ground_overlay = 0x7f060012;
}
