/*
 * Exposes the fade and horizontal slide animations as public constants, each holding the
 * same-named anim resource ID, for callers that pick screen transitions.
 */
package com.pelrizo.more.channel.javaandroid;

/** Animation resource IDs, as aapt numbers them in R. */
public final class AnimationResources {
	public static final int abc_fade_in = R.anim.abc_fade_in;
	public static final int abc_fade_out = R.anim.abc_fade_out;
	public static final int slide_in_left = R.anim.slide_in_left;
	public static final int slide_in_right = R.anim.slide_in_right;
	public static final int slide_out_left = R.anim.slide_out_left;
	public static final int slide_out_right = R.anim.slide_out_right;
}
