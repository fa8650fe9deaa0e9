/*
 * Click handler for the slideshow's next button that moves the owner's pager forward by one page.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.controls.SlideshowPager;

class NextPageClickListener implements View.OnClickListener {
    final SlideshowField owner;

    NextPageClickListener(SlideshowField owner) {
        this.owner= owner;
    }

    @Override
    public void onClick(View view) {
        SlideshowPager pager= this.owner.pager;
        // pager is assigned in SlideshowField.createBody, so a click before the body exists does
        // nothing.
        if(pager != null) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }
}
