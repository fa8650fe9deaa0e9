/*
 * Consumer that hands a slideshow item's value to its target ItemControl through setData, whether
 * the value was given directly or loaded in the background.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.controls.ItemControl;

class ItemValueCallback implements com.pelrizo.java.util.Consumer {
	final SlideshowField owner;
	final ItemControl target;

	ItemValueCallback(SlideshowField owner, ItemControl target) {
		this.owner= owner;
		this.target= target;
	}

	@Override
	public void accept(Object obj) {
		Object itemValue= obj;
		target.setData(itemValue);
	}
}
