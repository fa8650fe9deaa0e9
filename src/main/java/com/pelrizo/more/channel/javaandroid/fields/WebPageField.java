/*
 * Form field that shows a web page in a WebView that fills the field, with JavaScript, zoom and a
 * wide viewport turned on. setValue loads the URL-decoded string value into the view. onRefresh
 * does the reverse: it takes the URL currently shown as the value and loads it again.
 * WebPageClient receives the view's navigation callbacks.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.util.java.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebPageField extends FieldControl
{
	@Override
	public String getLabel() 
	{
		return this.resolveKey("0000001017");
	}
	@Override
	protected Object createContainer()
	{
		LinearLayout ls=(LinearLayout)super.createContainer();
		// The inherited container's padding is cleared so the page reaches the field's edges.
		ls.setPadding(0, 0, 0, 0);
		return ls;
	}
	@Override
	protected Object createBody() 
	{
		WebView web=new WebView(this.getContext());
		web.requestFocus(View.FOCUS_DOWN);
		web.setWebViewClient(new WebPageClient(this));
		web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
	    web.setFocusable(true);
		return web;
	}
	@Override	
	public void onRefresh(Dictionary2 formValues)
	{
		super.onRefresh(formValues);
		WebView web=(WebView)this.context;
		if (web!=null)
		{
			// Takes the URL currently shown, so pages reached by following links become the value.
			// That URL is then loaded again as it is.
			String url=web.getUrl();
			// super.setValue stores the URL without this class's decode-and-load step, so the only
			// load is the one below, and only for a non-empty URL.
			super.setValue(url);
			if (!StringUtils.isNullOrEmpty(url))
				web.loadUrl(url);
		}
	}	
	@Override
	public void setValue(Object value)
	{
		super.setValue(value);
		WebView web=(WebView)this.context;
		String s=this.getStringValue();
		if (web!=null && !StringUtils.isNullOrEmpty(s))
		{
			try
			{
				// The value is decoded as UTF-8 before loading, so "%20" and "+" both become a
				// space.
				web.loadUrl(URLDecoder.decode(s, "UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
			}
		}

	}
}
