/*
 * Link field for Skype that supplies its label and a fallback icon, and turns a link into a skype:
 * URI.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.pelrizo.more.channel.javaandroid.DrawableIds;

public class SkypeField extends LinkField {
	private static final String skypePackage = "com.skype.raider";
	
    @Override
    public String getLabel() {
    	return super.resolveKey("skype");
    }

    @Override
    public Drawable getIcon() {
    	Drawable icon = super.getIcon();
        // The inherited icon wins; the bundled Skype drawable is used only when it is null.
        return icon == null ? getContext().getResources().getDrawable(DrawableIds.icon_social_skype) : icon;
    }
    
    @Override
    protected Uri parseUri(Context context, String link) {
        try {
            // Any exception here, not only a missing package, leads to the store-page URI.
            context.getPackageManager().getPackageInfo(skypePackage, 0);
            return Uri.parse("skype:" + link);
        }
        catch (Exception e) {
        	// Skype is not installed: point to its store page
        	return Uri.parse("https://play.google.com/store/apps/details?id=" + skypePackage);
        }
    }

}
