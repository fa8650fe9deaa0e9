/*
 * Posted by the expanded view's onLayout while a stopped animator remains; recomputes the start
 * and final bounds when an origin view is set.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class ExpandedViewLayoutRunnable implements Runnable {
    final ExpandedView expandedView;

    ExpandedViewLayoutRunnable(ExpandedView expandedView) {
        this.expandedView = expandedView;
    }

    @Override
    public void run() {
        if (this.expandedView.originView != null) {
            this.expandedView.updateBounds();
        }
    }
}
