/*
 * Click handler for the minus button; it asks the view to zoom out, which moves to finer slots and
 * rebuilds the sections.
 */
package com.pelrizo.more.channel.javaandroid.fields.timeline;

import android.view.View;

class ZoomOutListener implements View.OnClickListener {
    final TimelineView timelineView;

    ZoomOutListener(TimelineView timelineView) {
        this.timelineView = timelineView;
    }

    @Override
    public void onClick(View v) {
        timelineView.zoom(false);
    }
}
