/*
 * Vertical layout holding the header strip, expanded content and spacer of an AggregateField.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class AggregateContentLayout extends LinearLayout {
    final AggregateField owner;

    AggregateContentLayout(AggregateField owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Each draw ends by resetting the parent of expandedContent, which is this layout, to full
        // width and wrap-content height; AggregateFrame sets that height to expandedHeight when
        // applying the scroll.
        super.dispatchDraw(canvas);
        ((View)owner.expandedContent.getParent()).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
}
