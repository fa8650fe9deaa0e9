/*
 * Attachment field that shows a video inside a relative layout. createBody picks the view: an
 * editable field gets a capture view when the camera property is true and an input view otherwise,
 * and a read-only field gets a plain player. onInit moves the body into the container and lets
 * FieldLayoutBase bodies initialise. setValue stores the address and either shows it as text or
 * hands it to the player.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fields.controls.FieldLayoutBase;
import com.pelrizo.more.channel.javaandroid.fields.controls.TextValueControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.VideoCaptureView;
import com.pelrizo.more.util.java.ValueUtils;

public class VideoField extends Attachment
{
	@Override
	public String getLabel() 
	{
		return this.resolveKey("video");
	}
	public boolean autoPlay = false;
	protected boolean userPaused = false;
	@Override
	protected Object createContainer() 
	{
		return new RelativeLayout(getContext());
	}
	
	@Override
	protected Object createBody() 
	{
		LinearLayout field;	
		// Size limits default to 800 wide by 600 high and are only passed on to the capture view.
		int maxHeight=ValueUtils.toInt(this.getStringPropertyOr("maxHeight", "600"));
		int maxWidth=ValueUtils.toInt(this.getStringPropertyOr("maxWidth", "800"));
		// Editability is read before the field is made read-only for the views.
		boolean editable = this.isEditable();
		this.setMode(2);
		if (editable)
		{
			if (ValueUtils.toBoolean(getRawProperty("camera"), false))
			{
				field=new VideoCameraView(this,getContext(),this);
				((VideoCaptureView)field).setSize(maxWidth, maxHeight);
			}
			else
			{	
				field=new VideoPlayerView(this, getContext(), this);
			}
		}
		else
		{
			field=new com.pelrizo.more.channel.javaandroid.fields.controls.VideoPlayerView(getContext());
		
		}
		return field;
	}
		
	@Override
	public void onInit() 
	{
		RelativeLayout container = (RelativeLayout) this.container;
		View body = (View) this.context;
		// A body held by another ViewGroup is removed from it first, because Android allows a view
		// only one parent.
		if (body.getParent() instanceof ViewGroup) 
		{
			ViewParent bodyParent = body.getParent();
			if (bodyParent != container) 
			{
				((ViewGroup)bodyParent).removeView(body);			
			}
		}
		container.setGravity(Gravity.CENTER);
		// The field is read-only once its body is made (createBody), so the body tells the views apart.
		if (this.context instanceof FieldLayoutBase)
		{
			((FieldLayoutBase)this.context).onInit();
		}	
		// The body fills the container, and the container fills its LinearLayout parent.
		container.addView(body, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void create()
	{		
		super.create();
		this.setValue("rtsp://v2.cache6.c.youtube.com/CjYLENy73wIaLQn0Ejry4L5y5hMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLeRy4_Hyaf0TQw=/0/0/0/video.3gp");
		
	}
	
	@Override
	public void fill()
	{
		super.fill();

	}
	@Override
	public void setValue(Object value) {
		
		String val;
		// A dictionary value gives its url entry; any other value is cast to String, so null stays
		// null and a non-string throws.
		if (value instanceof Dictionary2)
		{
			val=(String)((Dictionary2)value).get("url");
		
		}
		else
		{	
			val=(String)value;
		}
		this.value = val;
		// Editable fields show the address as text; read-only fields load it into the player. The
		// address itself goes there: getStringValue would look it up as an attachment code.
		if (this.context instanceof FieldLayoutBase)
		{
			((TextValueControl)this.context).setText(val);
		}
		else
		{
			((com.pelrizo.more.channel.javaandroid.fields.controls.VideoPlayerView)this.context).setVideoPath(val);
			
		}

	}
	
}
