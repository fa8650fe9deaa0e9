/*
 * Main vertical scroll view of an AggregateField that snaps between collapsed and expanded when a
 * drag ends and ignores fling speed.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

class AggregateScrollView extends ScrollView {
    final AggregateField owner;
    /**
     * Last vertical scroll offset, set in onScrollChanged; -1 before any scroll.
     */
    int scrollPosition = -1;

    AggregateScrollView(AggregateField owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void fling(int velocityY) {
        // Flings always start at zero velocity, so a release never coasts past the snap point.
        super.fling(0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        scrollPosition = t;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Any new touch or drag collapses first: the first field's view goes back to
                // collapsedScroll and the hint reappears.
                if (owner.expandedScroll.getChildCount() > 0) {
                    owner.expandedScroll.setVisibility(View.GONE);
                    owner.moveFirstChild(owner.expandedScroll, owner.collapsedScroll);
                    owner.expanded = false;
                    owner.expandHint.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // snap either fully open or back to the collapsed position
                if (scrollPosition <= owner.collapsePosition) {
                    // Below half of collapsePosition expands, otherwise it returns to collapsed.
                    // With collapsePosition 640, a release at 300 expands to offset 0, at 500
                    // snaps back to 640, and at 700 stays where it is.
                    if (scrollPosition < owner.collapsePosition / 2) {
                        ((ScrollView)(owner.expandedContent.getParent().getParent())).scrollTo(0, 0);
                        if (owner.collapsedScroll.getChildCount() > 0) {
                            owner.expandedScroll.setVisibility(View.VISIBLE);
                            owner.moveFirstChild(owner.collapsedScroll, owner.expandedScroll);
                        }
                        owner.expanded = true;
                        owner.expandHint.setVisibility(View.GONE);
                    }
                    else {
                        ((ScrollView)(owner.expandedContent.getParent().getParent())).scrollTo(0, owner.collapsePosition);
                        owner.expanded = false;
                        owner.expandHint.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // Base handling still runs, so ordinary scrolling continues between snaps.
        return super.onTouchEvent(event);
    }
}
