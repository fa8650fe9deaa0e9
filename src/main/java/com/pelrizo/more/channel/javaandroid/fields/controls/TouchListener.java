/*
 * Drags the image of a TouchImageView with one finger. Each event first goes to the gesture and
 * scale detectors, which may change the view's state. In the NONE, DRAG and FLING states, a down
 * event starts a drag, a move translates the view's matrix by a clamped delta, and an up event
 * ends the drag. The matrix is then applied, and the user touch and image-changed listeners are
 * called on every event.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * OnTouchListener that catches touch events on the view and drags the image
 *
 */
class TouchListener implements View.OnTouchListener {

    final TouchImageView view;
    /**
     * Last pointer position, used to compute the delta of the next move event.
     */
    private PointF lastTouch;

    TouchListener(final TouchImageView view) {
        this.view = view;
        lastTouch = new PointF();
    }

    /**
     * Called when the user touches the view
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detectors see every event before the state check, so a pinch that sets ZOOM stops
        // this listener from dragging.
        view.gestureDetector.onTouchEvent(event);
        view.scaleDetector.onTouchEvent(event);
        PointF point = new PointF(event.getX(), event.getY());

        if (view.state == TouchImageView.State.NONE ||
                view.state == TouchImageView.State.DRAG ||
                view.state == TouchImageView.State.FLING) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // A new touch cancels any running fling, so the image stops under the finger.
                    lastTouch.set(point);
                    if (view.flingAnimation != null) {
                        view.flingAnimation.cancel();
                    }
                    view.setState(TouchImageView.State.DRAG);
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (view.state == TouchImageView.State.DRAG) {
                        // For example, a last touch of (100,200) and a current point of (110,190)
                        // give a delta of (10,-10). getFixedTranslation then adjusts each delta
                        // for the view size and the image size.
                        float deltaX = point.x - lastTouch.x;
                        float deltaY = point.y - lastTouch.y;
                        float fixX = view.getFixedTranslation(deltaX, view.viewWidth, view.getImageWidth());
                        float fixY = view.getFixedTranslation(deltaY, view.viewHeight, view.getImageHeight());
                        view.matrix.postTranslate(fixX, fixY);
                        // After the translation, the matrix is corrected so the image stays within
                        // the view's limits.
                        view.fixTranslation();
                        // The reference point moves only after a drag step, so deltas stay
                        // relative to the last applied position.
                        lastTouch.set(point.x, point.y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                // Lifting any pointer, including a second finger, ends the drag.
                case MotionEvent.ACTION_POINTER_UP:
                    view.setState(TouchImageView.State.NONE);
                    break;
            }
        }

        // The matrix is applied on every event, including in ZOOM state, so changes made by the
        // detectors show at once.
        view.setImageMatrix(view.matrix);

        // perform any user registered onTouch actions
        if (view.userTouchListener != null) {
            view.userTouchListener.onTouch(v, event);
        }

        // users can register to be notified when the image matrix changes
        if (view.imageChangedListener != null) {
            view.imageChangedListener.onImageChanged();
        }

        // Returning true keeps this view receiving the rest of the gesture's events.
        return true; // indicate event was handled
    }
}
