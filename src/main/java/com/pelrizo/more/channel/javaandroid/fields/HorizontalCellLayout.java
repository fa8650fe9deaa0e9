/*
 * Load trigger for horizontal lists: it counts as below the threshold when its left edge on screen
 * lies left of threshold.x, testing the x axis instead of the inherited check.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;

public class HorizontalCellLayout extends LoadTriggerBar {
    final HorizontalSectionList owner;
    public HorizontalCellLayout(HorizontalSectionList owner, Context context) {
        super(owner, context);
        this.owner = owner;
    }

    @Override
    protected boolean isBelowThreshold() {
        return owner.getScreenLocation(this)[0] < threshold.x;
    }
}
