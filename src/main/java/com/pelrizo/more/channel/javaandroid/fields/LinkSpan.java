package com.pelrizo.more.channel.javaandroid.fields;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * Clickable span that draws a LinkField's text underlined, in the owner's font size converted from
 * dp to pixels and in its text color, and keeps the text it was built with as its url.
 */
class LinkSpan extends ClickableSpan 
{
	public String getUrl() { return this.url; }

	final LinkField owner;
	
	public LinkSpan(LinkField owner, String url)
	{
		this.owner=owner;
		this.url=url;
	}
	String url;

	@Override
	public void onClick(View widget) 
	{
	}
	@Override
	public void updateDrawState(TextPaint ds) 
	{
		ds.setUnderlineText(true);
		ds.setTextSize(UiHelper.dpToPxInt(owner.fontSize,owner.getContext()));
		ds.setColor(owner.textColor);
	} 

}
