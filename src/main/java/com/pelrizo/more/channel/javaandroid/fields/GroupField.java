package com.pelrizo.more.channel.javaandroid.fields;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.util.java.kernel.LayoutTypes;

/**
 * Field that hosts an embedded channel; the channel is created in onBeforeCreate, and GroupLayout
 * starts its flow on the first attach.
 */
public class GroupField extends SectionField{
	protected KernelChannel model;
	protected String flowName;
	protected boolean attached2;
	
	public GroupField() {
		
	}
	
	@Override
	public void detach() {
		// model is only assigned in onBeforeCreate, so detach relies on onBeforeCreate having run first.
		model.getChannel().disposeKernel(model);
		super.detach();
	}
	
	@Override
	protected Object createBody() {
		LinearLayout layout = new GroupLayout(this, getContext(), this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}
	
	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		
		flowName = this.getProperty("flow");
    	// Only the channel is created here; the flow named by the "flow" property starts later,
    	// from GroupLayout.
    	model = this.getChannelHost().createForm(LayoutTypes.fieldLayout.toString(), null, this.getPage().getContext());		
	}
	
	@Override
	public boolean isScrollable() {
		return false;
	}	
}
