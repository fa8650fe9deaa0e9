/*
 * Posted by the expanded view's onSizeChanged; recomputes its start and final bounds after the
 * resize, but only when an origin view is set.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class ExpandedViewSizeRunnable implements Runnable {
    final ExpandedView expandedView;

    ExpandedViewSizeRunnable(ExpandedView expandedView) {
        this.expandedView = expandedView;
    }

    @Override
    public void run() {
        if (this.expandedView.originView != null) {
            this.expandedView.updateBounds();
        }
    }
}
