/*
 * Double-layer panel that only reports the label "base" and adds no behavior of its own.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

public class BasePresenter extends DoubleLayerPanel {
	@Override
	public String getLabel() {
		return "base";
	}
}
