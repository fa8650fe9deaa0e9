/*
 * Attached by showAnimated to the animation that grows the expanded view from its origin to the
 * decor bounds; it leaves visibility alone because showAnimated already made the panel visible.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * onAnimationStart does nothing. onAnimationEnd and onAnimationCancel behave identically: each
 * clears the owner's animator, then reports onShow.
 */
class ExpandedViewShowListener extends AnimatorListenerAdapter {
    final ExpandedView expandedView;

    ExpandedViewShowListener(ExpandedView expandedView) {
        this.expandedView = expandedView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // animator is cleared before onShow, so a listener that hides or toggles from onShow
        // starts a new animation without cancelling this one.
        this.expandedView.animator = null;
        if (this.expandedView.listener != null) {
            this.expandedView.listener.onShow();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.expandedView.animator = null;
        if (this.expandedView.listener != null) {
            this.expandedView.listener.onShow();
        }
    }
}
