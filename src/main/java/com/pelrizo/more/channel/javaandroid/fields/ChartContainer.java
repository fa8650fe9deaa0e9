/*
 * RelativeLayout that responds to size changes by queueing a redraw of its owning Chart.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Container of a Chart: the chart is redrawn whenever the container changes size.
 */
class ChartContainer extends RelativeLayout {

    final Chart owner;

    ChartContainer(Chart owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than run inline, so the redraw happens after this layout pass, with the
        // new size in place.
        post(new ChartInvalidateTask(owner));
    }
}
