/*
 * Expand hint strip over an aggregate field; it takes every touch and, while expanded, replays
 * each event to the root frame, the expanded scroll view and its content.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

class AggregateFooterLayout extends LinearLayout {
    final AggregateField owner;
    final ScrollView scroller;

    AggregateFooterLayout(AggregateField owner, Context context, ScrollView scroller) {
        super(context);
        this.owner = owner;
        this.scroller = scroller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Stops the main scroll view and the parent from intercepting, so this strip keeps the
        // whole gesture.
        scroller.requestDisallowInterceptTouchEvent(true);
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (owner.expanded) {
            super.onTouchEvent(event);
            owner.root.onTouchEvent(event);
            owner.expandedScroll.onTouchEvent(event);
            owner.expandedScroll.getChildAt(0).onTouchEvent(event);
        }
        // Claims the gesture even when collapsed, so touches here never reach views beneath.
        return true;
    }
}
