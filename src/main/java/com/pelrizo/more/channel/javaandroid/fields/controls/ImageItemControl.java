/*
 * Image slide for a SlideshowField. It shows a bitmap decoded from raw bytes or from a
 * dictionary's "data" entry, keeps the item and action it stands for, and reports its item to the
 * container field when tapped. Call setContainerField before any tap, because onClick uses the
 * field without a check.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fields.SlideshowField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class ImageItemControl extends ImageView implements ItemControl {
	
	private Object mAction;
	private Object mItem;
	private SlideshowField containerField;
	
	public ImageItemControl(Context context) {
		super(context);
		// The view bounds follow the bitmap's aspect ratio and CENTER_CROP fills the view.
		// Registering itself as the listener routes every tap to onClick.
		setAdjustViewBounds(true);
		setScaleType(ScaleType.CENTER_CROP);
		setOnClickListener(this);
	}

	@Override
	public Object getAction() {
		return mAction;
	}

	@Override
	public SlideshowField getContainerField() {
		return containerField;
	}

	@Override
	public Object getItem() {
		return mItem;
	}

	@Override
	public void onClick(View view) {
		containerField.setSelectedItem(mItem);
	}

	@Override
	public void setAction(Object action) {
		mAction = action;
	}

	@Override
	public void setContainerField(SlideshowField field) {
		containerField = field;
	}

	@Override
	public void setData(Object data) {
		if (data != null) {
			// Any non-null type other than byte[] or Dictionary2 leaves this empty array, which is
			// still passed to the decoder. Null data keeps the current image.
			byte[] imageData = new byte[0];
			if (data instanceof byte[]) {
				imageData = (byte[]) data;
			} else if (data instanceof Dictionary2) {
				imageData = (byte[]) ((Dictionary2) data).get("data");
			}
			Bitmap bitmap = UiHelper.decodeBitmapSafely(imageData);
			setImageBitmap(bitmap);
		}
	}

	@Override
	public void setItem(Object item) {
		// Set the content description for the accessibility
		if (item instanceof Dictionary2) {
			String contentDesc = (String) ((Dictionary2)item).get("description");
			if (!StringUtils.isEmpty(contentDesc)) {
				contentDesc = ResourceManager.resolveKey(contentDesc);
				setContentDescription(contentDesc);
			}
		}
		mItem = item;
	}

}
