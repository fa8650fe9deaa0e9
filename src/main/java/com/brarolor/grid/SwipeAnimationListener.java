/*
 * Watches the closing slide started by SwipeGestureListener.resetSwipe, keeping the listener's
 * animating flag true while it runs so onTouch consumes touches.
 */
package com.brarolor.grid;

import android.animation.Animator;
import android.view.View;

class SwipeAnimationListener implements Animator.AnimatorListener {
    final View swipedView;
    final SwipeGestureListener touchListener;

    SwipeAnimationListener(SwipeGestureListener touchListener, View swipedView) {
        super();
        this.touchListener = touchListener;
        this.swipedView = swipedView;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        touchListener.animating = false;
        // Detaching stops this listener from firing for later slides of the same view, such as the
        // next opening.
        swipedView.animate().setListener(null);

        if (!touchListener.swiped)
            touchListener.setItemClickEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        touchListener.animating = true;
    }
}
