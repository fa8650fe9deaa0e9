/*
 * Toggle shown as an image that switches a boolean value between "true" and "false" on each tap.
 * create puts the image view into the inherited context field, and onInit, setValue and the posted
 * icon updater all cast that field back to an ImageView, so they rely on create having run first.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.util.java.ValueUtils;

public class FavoriteField extends FieldControl implements View.OnClickListener {
	
	@Override
	public String getLabel() {
		return super.resolveKey("favorite");
	}
	
	@Override
	public void onInit() {
		// Taps toggle only while the field is editable; otherwise any earlier listener is removed.
		ImageView favoriteView = (ImageView) context;
		if (isEditable())
			favoriteView.setOnClickListener(this);
		else
			favoriteView.setOnClickListener(null);
		super.onInit();
	}
	
	protected Drawable getOnDrawable() {
		return getContext().getResources().getDrawable(DrawableIds.favorite_on);
	}
	
	protected Drawable getOffDrawable() {
		return getContext().getResources().getDrawable(DrawableIds.favorite_off);
	}
	
	@Override
	public void create() {
		super.create();
		ImageView favoriteView = new ImageView(getContext());
		favoriteView.setImageDrawable(getOffDrawable());
		context = favoriteView;
	}
	
	@Override
	public void onClick(View v) {
		// A value that does not convert to a boolean counts as false, so the first tap on an unset
		// field stores "true".
		boolean value = ValueUtils.toBoolean(getValue(), false);
		if (value)
			setValue("false");
		else
			setValue("true");
	}
	
	@Override
	public void setValue(Object value) {
		super.setValue(value);
		ImageView favoriteView = (ImageView) context;
		// The icon change is posted to the view's queue, so it runs on the UI thread whatever
		// thread called setValue.
		favoriteView.post(new FavoriteIconUpdater(this, value, favoriteView));
	}
}
