/*
 * Positions the value bubble once, at the first pre-draw after registration, when the seek bar and
 * bubble have real widths for computeOffset; it then unregisters itself, and returning true lets
 * the frame draw.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class PreDrawListener2 implements ViewTreeObserver.OnPreDrawListener {
	final SliderField2 owner;
	final LinearLayout layout;
	PreDrawListener2(SliderField2 owner, LinearLayout layout){
		this.owner = owner;
		this.layout = layout;
	}
	
	@Override
	public boolean onPreDraw() {
		layout.getViewTreeObserver().removeOnPreDrawListener(this);
		if (owner.tooltip != null)
			owner.tooltip.setX(owner.tooltip.computeOffset());
		return true;
		}
	
}
