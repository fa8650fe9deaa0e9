/*
 * Header strip inside an aggregate field's main scroll content; it keeps its touches and, while
 * expanded, forwards each to the root frame, the expanded scroll view and its content.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

class AggregateHeaderLayout extends LinearLayout {
    final AggregateField owner;
    final ScrollView scroller;

    AggregateHeaderLayout(AggregateField owner, Context context, ScrollView scroller) {
        super(context);
        this.owner = owner;
        this.scroller = scroller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Blocks interception by the main scroll view and the parent so this strip handles the
        // whole gesture.
        scroller.requestDisallowInterceptTouchEvent(true);
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (owner.expanded) {
            owner.root.onTouchEvent(event);
            owner.expandedScroll.onTouchEvent(event);
            owner.expandedScroll.getChildAt(0).onTouchEvent(event);
        }
        // Always consumes the event after its own handling.
        return true;
    }
}
