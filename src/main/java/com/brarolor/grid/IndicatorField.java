/*
 * Slideshow controls that carry an indicator text. attachToParent runs the parent's attach and
 * then the empty onInit hook. setIndicatorText stores the text and copies it into the
 * indicator_text view when one is found.
 */
package com.brarolor.grid;

import android.content.Context;
import android.widget.TextView;

import com.brarolor.resources.ViewIds;
import com.pelrizo.more.channel.javaandroid.fields.controls.SlideshowControls;

public class IndicatorField extends SlideshowControls {

	public IndicatorField(Context context) {
		super(context,false);
	}
	
	public IndicatorField(Context context,boolean showArrows){
		super(context,showArrows);
	}
	
	private String indicatorText = null;

	/**
	 * Runs when the slideshow attaches the controls, after construction, so subclasses can fill
	 * the inflated layout.
	 */
	public void onInit() {
	}

	@Override
	public void attachToParent() {
		super.attachToParent();
		onInit();
	}
	
	public String getIndicatorText(){
		return this.indicatorText;
	}
	
	public void setIndicatorText(String indicatorText){
		this.indicatorText = indicatorText;
		TextView textView = (TextView) this.findViewById(ViewIds.indicator_text);
		// The view is written only when its text differs; without the view, only the stored value
		// changes.
		if((textView != null) && (!textView.getText().equals(this.getIndicatorText()))) {
			textView.setText(this.getIndicatorText());
		}
	}
}
