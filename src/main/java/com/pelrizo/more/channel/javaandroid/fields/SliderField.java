/*
 * Reference field that, when editable, replaces the list with a SliderControl filled from
 * filterList("") and always reports itself as required. Editable updates go through
 * setValueInternal, which posts a SliderUpdateTask to show the selection later. Async list updates
 * and refreshes are skipped in that mode, and read-only fields keep the RefField behaviour.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldView;
import com.pelrizo.more.channel.javaandroid.fields.controls.SliderControl;

public class SliderField extends RefField {
	
    public SliderField() {
    	
    }
    
    @Override
    protected void updateListAsync(final String text, final boolean force) {
    	if(!isEditable())
    		super.updateListAsync(text, force);
    }
    
    @Override
    public String getLabel() {
        return resolveKey("sliderref");
    }

    @Override
    public Object createBody() {
    	return isEditable() ? new SliderControl(getContext(), this, key, getColumnNames()) : super.createBody();
    }
    
 	@Override
    public void onInit() {
		// attached is set at once; the control is added to the container only when the container
		// is not a FieldView, after first detaching it from any other parent so it is never added
		// twice.
		if(isEditable()) {
			attached = true;
	        SliderControl control = (SliderControl)context;
			control.setListItems(filterList(""));
			ViewGroup target = (ViewGroup)container;
			if(!(target instanceof FieldView)) {
				ViewParent parent = control.getParent();
				if(parent instanceof ViewGroup && parent != target) {
					((ViewGroup)parent).removeView(control);
					parent = null;
				}
				if(parent == null) {
					target.addView(control);
				}
			}

			updateEnabledState(); 		
		} else super.onInit();
    }
 	
    @Override
    public void onBeforeCreate() {
	    super.onBeforeCreate();
        // Cleared after super.onBeforeCreate so the field starts out unchanged.
        changed = false;
    }
   
    @Override
    public boolean isRequired() {
    	return true;
    }    
    
    @Override
    public void setValueInternal(Object value) {
        // The value is stored directly, and the visible update is deferred through postLater
        // rather than applied here.
        if (isEditable()) {
            this.value = value;
            onValueChanged(value);
            if (isRequired())
                updateRequiredState();
            updateText(value);
        } else super.setValueInternal(value);
    }
    
    @Override
    protected void updateText(final Object value) {
    	postLater(new SliderUpdateTask(this, value));
    }
       
    @Override
    public void onRefresh(Dictionary2 data) {
    	if(!isEditable()) super.onRefresh(data);
    }
    
    @Override
    public void setValue(Object value) {
    	super.setValue(value);
    	
    	if(isEditable() && value instanceof String)
	        ((SliderControl) context).setSelectedItem((String)value);
    }   
    
}
