/*
 * Image view used as the bar field's body; it defers bitmap setup until it is attached to a
 * window.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.widget.ImageView;

class BarImageView extends ImageView {

    final HorizontalBarField owner;

    BarImageView(HorizontalBarField owner, Context context) {
        super(context);

        this.owner = owner;
    }

    @Override
    protected void onAttachedToWindow() {
        // Setup is posted rather than run here so it executes after this callback; the ready check
        // stops a later reattachment from creating a new bitmap.
        super.onAttachedToWindow();

        // init bitmap and animation
        if (!owner.ready)
            post(new BarAttachTask(this));
    }

}
