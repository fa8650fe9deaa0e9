/*
 * Turns horizontal flings on the list into opening or closing a row's action view. onTouch feeds
 * each touch to a GestureDetector; a leftward fling slides the row last touched
 * (SwipeListField.activeRow) left and its action view in, a rightward one slides both back. The
 * swiped and itemClickEnabled flags let SwipeListField.onItemClick drop the click that ends a
 * swipe, and animating makes onTouch consume events while a row closes.
 */
package com.brarolor.grid;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brarolor.resources.ViewIds;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {
    final SwipeListField listField;

    /**
     * Least horizontal fling speed, in pixels per second as GestureDetector reports it.
     */
    private static final int flingVelocityThreshold = 50;
    private View swipedView = null;

    boolean swiped = false;
    private GestureDetector gestureDetector;
    private boolean itemClickEnabled = true;
    boolean animating = false;

    public SwipeGestureListener(SwipeListField swipeListField) {
        this(swipeListField, null);
    }

    public SwipeGestureListener(SwipeListField swipeListField, GestureDetector gestureDetector) {
        super();
        this.listField = swipeListField;
        // The default detector calls back into this object, so flings and taps reach onFling and
        // onSingleTapUp.
        this.gestureDetector = (gestureDetector == null ? new GestureDetector(swipeListField.context2, this) : gestureDetector);
    }

    public void resetSwipe() {
        listField.getAdapterView().setFocusable(true);

        if (swipedView != null) {
            // the row content view carries id 0
            View content = swipedView.findViewById(0);
            View action = swipedView.findViewById(ViewIds.actionView);

            // Twice the swipe offset is the action view's full width, so this pushes it back out
            // past the row's right edge.
            int offset = listField.getSwipeOffset() * 2;
            action.animate()
                    .translationX(offset);

            content.animate()
                    .translationX(0)
                    .setListener(new SwipeAnimationListener(this, content));

            swipedView = null;
        }
    }

    public boolean isSwiped() {
        return swiped;
    }

    public boolean isItemClickEnabled() {
        return itemClickEnabled;
    }

    public void showActions(View swipedView) {
        listField.getAdapterView().setFocusable(false);

        if (swipedView != null) {
            this.swipedView = swipedView;

            View content = swipedView.findViewById(0);
            View action = swipedView.findViewById(ViewIds.actionView);

            // The action view was added beneath the row content; raising it lets it show and take
            // clicks.
            action.bringToFront();

            int offset = listField.getSwipeOffset() * 2;
            action.animate()
                    .translationX(0);

            content.animate()
                    .translationX(-offset);

            setItemClickEnabled(false);
        }
    }

    public void setItemClickEnabled(boolean itemClickEnabled) {
        this.itemClickEnabled = itemClickEnabled;
    }

    public void setSwiped(boolean swiped) {
        this.swiped = swiped;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        setSwiped(true);
        try {
            // Flinging a different row first closes the one already open.
            if (listField.activeRow != null && swipedView != null && listField.activeRow != swipedView)
                resetSwipe();

            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();

            // The move must be mostly horizontal, longer than one swipe offset and fast enough;
            // e.g. at a 100 px offset, dx -150, dy 20 and vx -600 open the actions.
            if (Math.abs(diffX) > Math.abs(diffY) &&
                    Math.abs(diffX) > listField.getSwipeOffset() &&
                    Math.abs(velocityX) > flingVelocityThreshold) {
                if (diffX > 0) {
                    resetSwipe();
                } else {
                    showActions(listField.activeRow);
                    swipedView = listField.activeRow;
                    listField.activeRow = null;
                }
                return false;
            }
        } catch (Exception exception) {
        }
        return true;
    }



    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        setSwiped(false);
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch while a row is open starts closing it before the gesture is read.
        if (!itemClickEnabled) resetSwipe();

        gestureDetector.onTouchEvent(motionEvent);
        return animating;
    }
}
