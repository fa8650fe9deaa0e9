/*
 * Filler strip under an aggregate field's expanded content that absorbs every touch.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

class AggregateSpacerLayout extends LinearLayout {
    final AggregateField owner;
    final ScrollView scroller;

    AggregateSpacerLayout(AggregateField owner, Context context, ScrollView scroller) {
        super(context);
        this.owner = owner;
        this.scroller = scroller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        scroller.requestDisallowInterceptTouchEvent(true);
        getParent().requestDisallowInterceptTouchEvent(true);
        // Intercepts all events from its children and blocks interception by the main scroll view
        // and the parent, so touches here neither scroll nor reach anything.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
