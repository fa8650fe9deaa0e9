/*
 * SeekBar that remembers the thumb drawable it is given, so ValueBubble can read the thumb's
 * bounds when placing itself. The constructor makes the bar full width, sets the themed thumb,
 * then either tints the existing progress drawable with the seekBarBackgroundColor property or,
 * when that property is empty, replaces it with the themed progress drawable.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.util.java.StringUtils;

public class ThumbSeekBar extends SeekBar{
	/**
	 * Set through the setThumb override below, so it holds the last drawable passed in.
	 */
	private Drawable thumb;
	final SliderField2 owner;
	public ThumbSeekBar(SliderField2 owner, Context context){
		super(context);
		this.owner = owner;
		this.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Goes through the overridden setThumb, so the thumb field is filled.
        this.setThumb(ContextCompat.getDrawable(context, DrawableIds.apptheme_scrubber_control_selector_holo_light));
        String bgColor = owner.getProperty("seekBarBackgroundColor");
        if (!StringUtils.isNullOrEmpty(bgColor)){
        	// MULTIPLY blends the colour into the existing drawable's pixels instead of replacing
        	// it.
        	getProgressDrawable().setColorFilter(ColorUtils.parseColor(bgColor), PorterDuff.Mode.MULTIPLY);
        }
        else{
  	     this.setProgressDrawable(ContextCompat.getDrawable(context,DrawableIds.apptheme_scrubber_progress_horizontal_holo_light));
  	   	
        }
	}
	
	 public Drawable getSeekBarThumb() {
		 return this.thumb;
	 }
	 
	 /**
	  * Bounds come from the bar's layout of the thumb, so before layout they may be empty and give
	  * width 0.
	  */
	 public Rect getThumbRect(){
		 return this.getSeekBarThumb().getBounds();
	 }
	 
	@Override
	public void setThumb(Drawable thumb){
		super.setThumb(thumb);
		this.thumb = thumb;
	}
}
