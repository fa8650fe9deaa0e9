/*
 * Fixed public int constants, one per listed name, written in hexadecimal and rising by one in
 * name order; nothing here computes or checks them.
 */
package com.pelrizo.more.channel.javaandroid;

public final class KmlResourceIds {

	public KmlResourceIds(){
		
	}
	
	 public final static int ballon_gx_prefix = 0x7f060000;
	 public final static int basic_folder = 0x7f060001;
	 public final static int basic_placemark = 0x7f060002;
	 public final static int cdata = 0x7f060003;
	 public final static int default_balloon = 0x7f060004;
	 public final static int document_nest = 0x7f060005;
	 public final static int draw_order_ground_overlay = 0x7f060006;
	 public final static int extended_data = 0x7f060007;
	 public final static int ground_overlay = 0x7f060008;
	 public final static int ground_overlay_color = 0x7f060009;
	 /**
	  * No constant holds 0x7f06000a, so the values are not contiguous; look each one up by name
	  * rather than by offset from a neighbour.
	  */
	 public final static int inline_style = 0x7f06000b;
	 public final static int multigeometry_placemarks = 0x7f06000c;
	 public final static int multiple_placemarks = 0x7f06000d;
	 public final static int nested_folders = 0x7f06000e;
	 public final static int nested_multigeometry = 0x7f06000f;
	 public final static int unknwown_folder = 0x7f060010;
	 public final static int unsupported = 0x7f060011;
	 public final static int visibility_ground_overlay = 0x7f060012;
}
