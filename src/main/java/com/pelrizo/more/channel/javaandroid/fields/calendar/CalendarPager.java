/*
 * Makes a ViewPager usable with a wrap_content height. Under any height mode other than EXACTLY it
 * measures every attached page at its natural height. It then measures itself with the largest of
 * those heights as an exact value.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager that can wrap its content: without an exact height it takes the height of its
 * tallest page.
 */
public class CalendarPager extends ViewPager {

    public CalendarPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An UNSPECIFIED height lets each page report its full natural height, with no cap
                // from the parent.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no attached pages the height stays 0, so the pager measures with a height of 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
