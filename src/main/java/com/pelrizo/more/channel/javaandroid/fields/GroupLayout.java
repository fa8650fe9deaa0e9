/*
 * Vertical layout used as a GroupField's body. On its first attach to a window, it attaches the
 * embedded channel's layout panel to the listener field. It then starts the field's configured
 * flow on that channel.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.presentation.AttachablePanel;

class GroupLayout extends LinearLayout {
	final GroupField owner;
	final FormField listener;
	
	GroupLayout(GroupField owner, Context context, FormField listener) {
		super(context);
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// the embedded flow is started only once, on the first attach
		if(!owner.attached2) {
			owner.attached2 = true;
		
			((AttachablePanel) owner.model.getLayout()).attachTo(listener);
			owner.getChannelHost().startFlow(owner.flowName, null, owner.model);
		}	
	}
	
}
