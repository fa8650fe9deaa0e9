/*
 * A FieldView labelled "base" that builds its two views lazily, on first request. The highlight
 * target is a plain View, created only while the bottom line is shown. The content is an
 * ImageButton with a selectable background.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldView;

public class BaseFieldView extends FieldView {
	
    public BaseFieldView(Context context) {
        super(context);
	}
    
    public BaseFieldView(Context context, FieldControl pivot) {
        super(context, pivot);
	}
    
    @Override
    public String getLabel() {
		return "base";
	}
	
    @Override
    protected View getHighlightTarget() {
    	
    	// While hideBottomLine is set and no accessory exists yet, this returns null. After
    	// creating the view, the highlight is applied again so the new view takes on the current
    	// highlighted state.
    	if(!hideBottomLine && accessoryView == null) {
			accessoryView = new View(getContext());
			setHighlighted(highlighted);
		}
    	
    	return accessoryView;
    	
    }
    
    @Override
    protected View getContentView() {
    	
    	// The button is created once and reused, so repeated calls return the same button.
    	if(toggleButton == null) {
    		
    		toggleButton = new ImageButton(getContext());
    		toggleButton.setBackgroundResource(DrawableIds.selectable_view);
    		
    	}
    	
    	return toggleButton;
    	
    }
    
}
