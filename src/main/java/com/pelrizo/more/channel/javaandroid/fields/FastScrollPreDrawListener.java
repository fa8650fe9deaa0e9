/*
 * One-shot pre-draw listener that turns on always-visible fast scrolling when the field allows it
 * and the list content is taller than the list.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.view.ViewTreeObserver;

class FastScrollPreDrawListener   implements ViewTreeObserver.OnPreDrawListener {
    final RefField owner;

    FastScrollPreDrawListener(RefField owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so the check runs only on the first draw.
        this.owner.listView.getViewTreeObserver().removeOnPreDrawListener(this);
        View lastChild = this.owner.listView.getChildAt(this.owner.listView.getChildCount() - 1);
        // Overflow means the last shown child's bottom lies below the measured height; an empty
        // list has no child and is skipped.
        if(this.owner.fastScroll && lastChild != null && lastChild.getBottom() > this.owner.listView.getMeasuredHeight()) {
            this.owner.listView.setFastScrollAlwaysVisible(true);
        }

        // Returning true lets this draw go ahead.
        return true;
    }
}
