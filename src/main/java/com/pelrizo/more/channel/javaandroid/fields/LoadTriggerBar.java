/*
 * A view placed as a list's last row; on every draw it measures itself against the list's bottom
 * edge, and the first time it lies inside it posts the owner's postRefresh runnable.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * Last row of a paged list: once it is drawn inside the list's area, the next page is loaded.
 */
public class LoadTriggerBar extends View {

    final SectionedListBase owner;
    /**
     * The list's bottom-right corner on screen, updated on every draw.
     */
    protected Point threshold = new Point();
    private boolean triggered;

    public LoadTriggerBar(SectionedListBase owner, Context context) {
        super(context);
        this.owner = owner;
        setMinimumHeight(1);
        setMinimumWidth(1);
    }

    /**
     * Vertical lists load when this bar's top is above the list's bottom edge.
     */
    protected boolean isBelowThreshold() {
        // Index 1 of the location is the y coordinate; the method is protected, so a subclass can
        // compare another axis.
        return owner.getScreenLocation(this)[1] < threshold.y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View list = owner.getRecyclerView();
        int[] location = owner.getScreenLocation(list);
        // Example: a list at y 100 with height 800 gives threshold.y 900, so a bar whose top is at
        // 850 triggers.
        threshold.set(location[0] + list.getWidth(), location[1] + list.getHeight());
        // one load per bar: the next page brings a new bar
        if (!triggered && isBelowThreshold()) {
            // The flag is set before posting, so later draws of the same bar do nothing.
            triggered = true;
            post(owner.postRefresh);
        }
    }
}
