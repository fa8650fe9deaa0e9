/*
 * Link field for Twitter handles that chooses the URI to open: the Twitter app's user link when
 * that app is installed, and otherwise the web profile address.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.pelrizo.more.channel.javaandroid.DrawableIds;

public class TwitterField extends LinkField
{
	@Override
	public String getLabel() 
	{
		return super.resolveKey("twitter");
	}
	
	@Override
	public Drawable getIcon()
	{
		Drawable icon=super.getIcon();
		if (icon==null) icon=getContext().getResources().getDrawable(DrawableIds.icon_social_twitter);
		return icon;
	}

	private static final String TWITTER_PACKAGE = "com.twitter.android";
	
	@Override
	protected Uri parseUri(Context context, String link)
	{
		Uri uri;
		try 
		{
			// getPackageInfo throws when the package is missing, which sends control to the web
			// address; in both cases the handle is appended unencoded.
			context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
			uri = Uri.parse("twitter://user?screen_name=" + link);
		}
		catch (final Exception e) 
		{
			uri=Uri.parse("https://twitter.com/#!/"	+ link);
		}	
		return uri;
	}
}
