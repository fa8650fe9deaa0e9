package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * GestureListener is used to detect taps, long presses and flings
 * that occur on the view
 *
 */
class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

    final TouchImageView view;

    /**
     * GestureListener constructor
     *
     * @param view
     *            - TouchImageView whose gestures are handled
     */
    TouchGestureListener(final TouchImageView view) {
        this.view = view;
    }

    /**
     * If a fling occurs, the fling runnable is initialized with current
     * velocity and will continue to fling the view until the animation runs
     * out
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Cancel any fling still running so two animations never move the matrix at the same time.
        if (view.flingAnimation != null) {
            view.flingAnimation.cancel();
        }

        // Velocities arrive in pixels per second and are truncated to whole numbers for the fling
        // animation.
        view.flingAnimation = new FlingAnimation(view, (int) velocityX, (int) velocityY);
        view.compatPost(view.flingAnimation);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * On a long press, perform the long click action
     */
    @Override
    public void onLongPress(MotionEvent e) {
        view.performLongClick();
    }

    /**
     * On a confirmed single tap, notify the user tap listener or
     * perform the on click event
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A registered tap listener takes the confirmed tap instead of the view's own click. Its
        // return value decides whether the tap is consumed.
        return view.userTapListener != null ? view.userTapListener.onSingleTapConfirmed(e) : view.performClick();
    }

    /**
     * If the event is a double tap, zoom into that area
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean consumed = false;
        // The user listener sees every double tap, but the zoom below runs only when no drag,
        // pinch or fling is in progress.
        if (view.userTapListener != null) {
            consumed = view.userTapListener.onDoubleTap(e);
        }

        if (view.state == TouchImageView.State.NONE) {
            // This toggles between the bounds. At exactly minimum zoom it goes to maximum, and at
            // any other zoom it returns to minimum. Example: min 1, max 3, current 1.5 goes to 1.
            float targetZoom = (view.currentZoom == view.minZoom) ? view.maxZoom : view.minZoom;
            DoubleTapZoom doubleTap = new DoubleTapZoom(view, targetZoom, e.getX(), e.getY(), false);
            view.compatPost(doubleTap);
            // A zoom always consumes the double tap, whatever the user listener returned.
            consumed = true;
        }

        return consumed;
    }

    /**
     * Events within a double tap are passed on to the user tap listener
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return view.userTapListener != null ? view.userTapListener.onDoubleTapEvent(e) : false;
    }
}
