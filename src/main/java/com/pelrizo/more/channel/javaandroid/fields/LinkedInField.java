/*
 * Link field for LinkedIn profiles that falls back to a bundled LinkedIn icon and picks an app or
 * web profile URI depending on whether the LinkedIn app is installed.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.pelrizo.more.channel.javaandroid.DrawableIds;

public class LinkedInField extends LinkField {

    /**
     * The package name of the LinkedIn app.
     */
    private static final String LINKEDIN_PACKAGE = "com.linkedin.android";

    @Override
    public String getLabel() {

        return super.resolveKey("linkedin");
    }

    @Override
    public Drawable getIcon() {

        Drawable icon = super.getIcon();

        // The base icon is used when present; only a null icon falls back to the bundled LinkedIn
        // drawable.
        return (icon == null)

                ? getContext().getResources().getDrawable(DrawableIds.icon_social_linkedin)
                : icon;
    }

    /**
     * Opens the profile in the LinkedIn app when installed, otherwise on the web.
     */
    @Override
    protected Uri parseUri(Context context, String address) {

        Uri parsed;

        try {

            // getPackageInfo throws when the package is not installed, and any exception switches
            // the address to the web profile URL instead of the app scheme.
            context.getPackageManager().getPackageInfo(LINKEDIN_PACKAGE, 0);

            parsed = Uri.parse("linkedin://profile/" + address);

        } catch (Exception exception) {

            parsed = Uri.parse("http://www.linkedin.com/profile/view?id=" + address);
        }

        return parsed;
    }
}
