/*
 * Capture view for camera-enabled VideoFields. When its content changes it refreshes the field's
 * value, but only while autoPlay is on and the user has not paused.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;

import com.pelrizo.more.channel.javaandroid.fields.controls.VideoCaptureView;
import com.pelrizo.more.channel.field.FormField;

class VideoCameraView extends VideoCaptureView
{
	final VideoField owner;
	VideoCameraView(VideoField owner,Context context,FormField field)
	{
		super(context,field);
		this.owner=owner;
	}
	@Override
	protected void onContentChanged()
	{
		if (owner.autoPlay)
		{
			if (!owner.userPaused)
			{
				owner.refreshValue();
			}
		}
	}
}
