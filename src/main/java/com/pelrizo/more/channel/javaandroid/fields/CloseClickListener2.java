/*
 * Click handler that forwards every click on its view to the owning SlideshowField's fireAction;
 * the slideshow's close button uses it.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
    final SlideshowField owner;

    CloseClickListener2(SlideshowField owner) {
        this.owner= owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.fireAction();
    }
}
