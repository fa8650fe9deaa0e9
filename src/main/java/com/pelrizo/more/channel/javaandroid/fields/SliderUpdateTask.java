/*
 * Deferred UI step for SliderField: it selects the value on an editable control, notifies child
 * fields, and fires the field's action once per change.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.controls.SliderControl;
import com.pelrizo.more.util.java.StringUtils;

class SliderUpdateTask implements Runnable {
	final SliderField owner;
	final Object value;
	
	SliderUpdateTask(SliderField owner, Object value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public void run() {
		if(owner.isEditable()) {
			 owner.text = (String)value;
			 SliderControl control = (SliderControl) owner.context;
			 if (control != null)
				 control.setSelectedItem(owner.text);		 			
		}		
		owner.notifyChildren();
		// The action fires only after a change with a non-empty action and text, and changed is
		// cleared whether or not it fired.
		if(owner.changed) {
			if(!StringUtils.isEmpty(owner.getAction()) && owner.text != null && owner.text.length() > 0)
				owner.fireAction();
			owner.changed = false;
		}			
	}
	
}
