/*
 * Click handler put on the slideshow's next button at the last page, so a click fires the
 * SlideshowField's action instead of moving to another page.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class NextCloseClickListener implements View.OnClickListener {
    final SlideshowPagerView owner;

    NextCloseClickListener(SlideshowPagerView owner) {
        this.owner= owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.owner.fireAction();
    }
}
