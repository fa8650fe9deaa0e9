/*
 * Click handler for the plus button; it asks the view to zoom in, which moves to coarser slots and
 * rebuilds the sections.
 */
package com.pelrizo.more.channel.javaandroid.fields.timeline;

import android.view.View;

class ZoomInListener implements View.OnClickListener {
    final TimelineView timelineView;

    ZoomInListener(TimelineView timelineView) {
        this.timelineView = timelineView;
    }

    @Override
    public void onClick(View v) {
        timelineView.zoom(true);
    }
}
