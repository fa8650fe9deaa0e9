/*
 * Flow view that only reports the label "blank" and adds no behavior of its own.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

public class BlankPresenter extends AbstractFlowView {

	@Override
	public String getLabel() {
		return "blank";
	}
	
}
