/*
 * Listener for the hide animation. When the animation ends or is cancelled, it makes the expanded
 * view invisible, calls its listener's onHide and clears its animator.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * onAnimationEnd and onAnimationCancel behave identically.
 */
class ExpandedViewHideListener extends AnimatorListenerAdapter {
    final ExpandedView expandedView;

    ExpandedViewHideListener(ExpandedView expandedView) {
        this.expandedView = expandedView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE makes isVisible false, so the next toggle shows the panel again.
        this.expandedView.setVisibility(View.INVISIBLE);
        if (this.expandedView.listener != null) {
            this.expandedView.listener.onHide();
        }
        // With animator null, onLayout stops posting bounds refreshes and the next animateBounds
        // has nothing to cancel.
        this.expandedView.animator = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.expandedView.setVisibility(View.INVISIBLE);
        if (this.expandedView.listener != null) {
            this.expandedView.listener.onHide();
        }
        this.expandedView.animator = null;
    }
}
