/*
 * Per-child layout data for CtrlPager: a decor flag and gravity, plus the width factor, position,
 * child index and measure flag.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Layout parameters of the pager's child views.
 */
public class PagerLayoutParams extends ViewGroup.LayoutParams {
    
    /**
     * DecorViewComparator sorts decor children after the page children.
     */
    public boolean isDecor;
    
    public int gravity;
    
    float widthFactor = 0.f;
    
    boolean needsMeasure;
    
    /**
     * DecorViewComparator compares this value to order children within the same decor group.
     */
    int position;
    
    int childIndex;
    
    public PagerLayoutParams() {
       // The default params fill the parent in both directions.
       super(MATCH_PARENT, MATCH_PARENT);
    }
    
    public PagerLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, CtrlPager.LAYOUT_ATTRS);
        // Gravity is read from the first attribute in CtrlPager.LAYOUT_ATTRS, defaulting to TOP,
        // and the array is recycled straight after.
        gravity = array.getInteger(0, Gravity.TOP);
        array.recycle();
    }
    
}
