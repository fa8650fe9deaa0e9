/*
 * A horizontal scroller for the timeline's section strip. After the normal scroll handling, it
 * writes the new and old horizontal and vertical offsets to the error log on every scroll change.
 */
package com.pelrizo.more.channel.javaandroid.fields.timeline;

import android.content.Context;
import android.util.Log;
import android.widget.HorizontalScrollView;

class ScrollTrackingView extends HorizontalScrollView {
    final TimelineView timelineView;

    ScrollTrackingView(TimelineView timelineView, Context context) {
        super(context);
        this.timelineView = timelineView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.e("onScrollChanged", "l: " + l);
        Log.e("onScrollChanged", "t: " + t);
        Log.e("onScrollChanged", "oldl: " + oldl);
        Log.e("onScrollChanged", "oldt: " + oldt);
    }
}
