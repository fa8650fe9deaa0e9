/*
 * Image button that shows the fullscreen button drawable. It sets only the image and adds no click
 * behavior.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.widget.ImageButton;

import com.pelrizo.more.channel.javaandroid.DrawableIds;

public class FullscreenButton extends ImageButton {
    public FullscreenButton(Context pContext) {
        super(pContext);

        setImageResource(DrawableIds.fullscreen_button);}
}
