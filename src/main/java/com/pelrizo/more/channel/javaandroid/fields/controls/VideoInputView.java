/*
 * Builds a vertical layout on a light grey background, with FieldLayoutBase's videoPlayer above
 * its titleView on one line, and sends taps on the whole view to a GalleryClickListener. The
 * parent check stops a repeated initLayout from adding the same views twice, which would throw.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.field.FormField;

/**
 * Editable video field without camera: the player above the file name. A tap on the field opens
 * the gallery.
 */
public class VideoInputView extends FieldLayoutBase {

	public VideoInputView(Context context, FormField field) {
		super(context, field);
	}

	@Override
	public void initLayout() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.rgb(242, 242, 242));
		if (videoPlayer.getParent() == null) {
			addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			titleView.setSingleLine();
			addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		setOnClickListener(new GalleryClickListener(this));
	}
}
