/*
 * Slide pager for the tour that relabels the next button on every page change and takes its height
 * from the owning field's controller point.
 */
package com.brarolor.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;

import com.pelrizo.more.channel.javaandroid.fields.controls.SlideshowPager;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class TourPagerView extends SlideshowPager {
    final SlideshowTourField owner;

    TourPagerView(SlideshowTourField owner, Context context) {
        super(context);
        this.owner = owner;
    }

    private void updateHeight() {
        // Without layout params nothing is set; on attach and after each configuration change the
        // height is reapplied from the controller's y, cast to Point.
        if (getLayoutParams() != null) {
            getLayoutParams().height = ((Point) this.owner.getController()).y;
        }
    }

    @Override
    protected void onPageSelectedHook(int i) {
        // Same label rule as the field's advanceSlide, so swiping and tapping show the same text;
        // setItemIndicator then marks page i.
        if (i == this.owner.controls.getTotalItems() - 1) {
            // last slide: use action name
            this.owner.indicatorView
                    .setIndicatorText(ResourceManager
                            .resolveKey(this.owner.getStringPropertyOr(this.owner.getAction() + ".name", "Close")));
        } else {
            // other slides
            this.owner.indicatorView
                    .setIndicatorText(ResourceManager
                            .resolveKey((String) this.owner.resolveField("navigationButtonName", null)));
        }

        this.owner.controls.setItemIndicator(i);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateHeight();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateHeight();
    }
}
