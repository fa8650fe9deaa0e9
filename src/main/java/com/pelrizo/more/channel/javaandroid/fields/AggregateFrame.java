/*
 * Root frame of an AggregateField that applies the pending collapse scroll after drawing.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

class AggregateFrame extends FrameLayout {
    final AggregateField owner;

    AggregateFrame(AggregateField owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (owner.pendingScroll) {
            // Runs once sizes exist: either collapsePosition is set and the header strip has
            // height, or the spacer has height. The content layout then gets expandedHeight and
            // the main scroll view scrolls to collapsePosition; otherwise another layout is
            // requested and the check repeats on the next draw.
            if (owner.collapsePosition != -1 && owner.collapsedContent.getHeight() > 0 || owner.spacer.getHeight() > 0) {
                ((View)(owner.expandedContent.getParent())).getLayoutParams().height = owner.expandedHeight;
                ((ScrollView)owner.expandedContent.getParent().getParent()).scrollTo(0, owner.collapsePosition);
                owner.pendingScroll = false;
            }
            else {
                requestLayout();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }
}
