/*
 * Link field for a social page: it falls back to a bundled icon when none is configured and picks
 * the link form by whether the native app is installed.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.pelrizo.more.channel.javaandroid.DrawableIds;

public class FacebookField extends LinkField {
	
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	
	@Override
	public String getLabel() {
		return super.resolveKey("facebook");
	}
	
	@Override
	public Drawable getIcon() {
		Drawable draw = super.getIcon();
		return draw == null ? getContext().getResources().getDrawable(DrawableIds.icon_social_facebook) : draw;
	}
	
	@Override
	protected Uri parseUri(Context context, String uriValue) {
		Uri uri;
		
		// getPackageInfo throws when the package is absent, so the catch builds the web address;
		// when the app is installed, its page scheme is used with the same value.
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			uri = Uri.parse("fb://page/" + uriValue);
		} catch (Exception e) {
			uri = Uri.parse("https://www.facebook.com/" + uriValue);
		}
		
		return uri;
	}
}
