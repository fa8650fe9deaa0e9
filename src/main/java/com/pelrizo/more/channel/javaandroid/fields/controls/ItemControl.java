/*
 * Contract shared by slideshow slides: the data they render, the item and action they carry, and
 * the SlideshowField that receives their clicks.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.SlideshowField;

public interface ItemControl extends View.OnClickListener {

	Object getAction();

	SlideshowField getContainerField();

	Object getItem();

	void setAction(Object action);

	void setContainerField(SlideshowField field);

	void setData(Object data);

	void setItem(Object item);

}
