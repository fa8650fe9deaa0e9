/*
 * Runnable that redraws a favorite field's image for the value captured when it was posted.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.pelrizo.more.util.java.ValueUtils;

class FavoriteIconUpdater implements Runnable {
	
	final FavoriteField fieldRef;
	final Object value;
	final ImageView imageView;
	
	FavoriteIconUpdater(FavoriteField favoriteField, Object value, ImageView favoriteView) {
		this.fieldRef = favoriteField;
		this.value = value;
		this.imageView = favoriteView;
	}

	@Override
	public void run() {
		Drawable icon = fieldRef.getIcon();
		// Without a custom icon, the on or off drawable is chosen; with one, a true value shows
		// that icon and a false value leaves the image as it is.
		if (icon == null) {
			if (ValueUtils.toBoolean(value, false))
				imageView.setImageDrawable(fieldRef.getOnDrawable());
			else
				imageView.setImageDrawable(fieldRef.getOffDrawable());
		} else {
			if (ValueUtils.toBoolean(value, false)) {
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setImageDrawable(icon);
			}
		}
	}
}
