/*
 * Link field for a social profile: it supplies a bundled icon when none is configured and builds a
 * web address from the value.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.pelrizo.more.channel.javaandroid.DrawableIds;

public class GooglePlusField extends LinkField {
	
	private static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";
	
	@Override
	public String getLabel() {
		return super.resolveKey("gplus");
	}
	
	@Override
	public Drawable getIcon() {
		Drawable draw = super.getIcon();
		return draw == null ? getContext().getResources().getDrawable(DrawableIds.icon_social_googleplus) : draw;
	}
	
	@Override
	protected Uri parseUri(Context context, String uriValue) {
		Uri uri;
		
		// The app check throws when the package is absent; in either case the link is the web
		// address with the value appended.
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLUS_PACKAGE, 0);
			uri = Uri.parse("https://plus.google.com/" + uriValue);
		} catch (Exception e) {
			uri = Uri.parse("https://plus.google.com/" + uriValue);
		}
		
		return uri;
	}
}
