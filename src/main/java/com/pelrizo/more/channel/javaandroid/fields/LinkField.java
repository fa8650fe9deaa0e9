/*
 * Text field that holds a web address. Editable fields get a single-line URI keyboard. Read-only
 * fields show the value, or a non-empty label property in its place, as underlined span text and
 * open the address when clicked. openLink first builds the intent from parseUri, which
 * TwitterField overrides, and falls back to a plain http address if that throws.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.util.java.StringUtils;

public class LinkField extends TextField2
{
	@Override
	public String getLabel() 
	{
		return this.resolveKey("0000000087");
	}
	
	@Override
	public void create()
	{
		properties.put("autocapitalization", false);
		properties.put("autocorrection", false);
		super.create();
	}
	@Override
	public Drawable getIcon()
	{
		Drawable icon=super.getIcon();
		// The field's own icon wins; the web icon is only the default when none is set.
		if (icon==null) icon=getContext().getResources().getDrawable(DrawableIds.icon_social_web);
		return icon;
	}
	
	final void openLink()
	{
		if (getValue()!=null)
		{
			String url=(String)getValue();
			// Any exception from parsing or starting the activity drops through to the
			// plain-address attempt below.
			try
			{
				Intent browserIntent=new Intent(Intent.ACTION_VIEW, parseUri(getContext(),url));
				getContext().startActivity(browserIntent);
				return;
			}
			catch(Exception ex)
			{
			}
			if (!url.startsWith("http://") && !url.startsWith("https://")) url="http://"+url;
			Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getContext().startActivity(browserIntent);		
		}
	}
	@Override
	public void onInit() 
	{
		super.onInit();
		TextView control = (TextView)this.context;
		control.setSingleLine();
		// Editable fields take typed addresses; read-only fields open the address on click
		// instead.
		if (isEditable())
		{
			control.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_URI);
		}
		else
		{
			control.setOnClickListener(new LinkClickListener(this));
		}
	}
	@Override
	public String getStringValue()
	{
		// Only the displayed text changes: openLink still reads getValue, so a label hides the
		// address but does not replace it.
		if (!StringUtils.isNullOrEmpty(getProperty("label")))
		{
			return getProperty("label");
		}
		return super.getStringValue();
	}
	
	@Override
	public void setValue(Object value) 
	{
		super.setValue(value);
		TextView control = (TextView) this.context;
		// Editable fields keep the plain text set by the base; only read-only, non-empty text is
		// turned into a span.
		if (!isEditable()) 
		{
			String text = getStringValue();
			if (text != null && !text.isEmpty()) 
			{
				SpannableStringBuilder sb = new SpannableStringBuilder(text);
				// The span covers the whole text, so all of it is drawn in link style.
				sb.setSpan(new LinkSpan(this,text), 0, text.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				control.setText(sb, TextView.BufferType.SPANNABLE);
				control.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
}
