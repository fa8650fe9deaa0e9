/*
 * Exposes the four vertical slide animations, in and out from the top and the bottom, as constants
 * holding the same-named anim resource IDs.
 */
package com.pelrizo.more.channel.javaandroid;

/** Vertical slide animation resource IDs, as aapt numbers them in R. */
public final class AnimIds {
	public static final int slide_in_bottom = R.anim.slide_in_bottom;
	public static final int slide_in_top = R.anim.slide_in_top;
	public static final int slide_out_bottom = R.anim.slide_out_bottom;
	public static final int slide_out_top = R.anim.slide_out_top;
}
