/*
 * WebViewClient that WebViewAttachmentField installs when navigation is not allowed; every link
 * the page tries to load is sent to an ACTION_VIEW intent for that URL.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps an attachment's WebView on its content: a followed link opens outside, in the viewer the
 * system picks.
 */
class WebViewAttachmentClient extends WebViewClient
{
	final WebViewAttachmentField field;

	WebViewAttachmentClient(WebViewAttachmentField field)
	{
		this.field = field;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		try
		{
			field.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException e)
		{
			// no installed app handles this link; stay on the attachment
		}
		// Always returns true, so the WebView never loads the URL itself, whether or not an app
		// was started.
		return true;
	}
}
