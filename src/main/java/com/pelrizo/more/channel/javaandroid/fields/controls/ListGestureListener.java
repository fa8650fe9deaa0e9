/*
 * Gesture listener for MultipleOrientationListView: down and fling go straight to the view, while
 * long press, scroll and single tap test which visible child holds the touch. Long press and tap
 * report position firstItemIndex + 1 + child index to the view's listeners, and tap also stores it
 * as pressedPosition. Scroll adds the orientation's distance to scrollOffset under the view's
 * lock, then runs scrollRunnable.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ListGestureListener extends GestureDetector.SimpleOnGestureListener {

    final MultipleOrientationListView listView;

    ListGestureListener(MultipleOrientationListView listView) {
        super();
        this.listView = listView;
    }

    /**
     * Builds the child's on-screen rectangle and tests the event's raw screen coordinates, so both
     * sides use the same space. Rect.contains excludes the right and bottom edges, and a null
     * event counts as outside.
     */
    private boolean isTouchInside(MotionEvent e, View child) {
        Rect rect = new Rect();
        int[] coords = new int[2];
        child.getLocationOnScreen(coords);
        rect.set(coords[0], coords[1], coords[0] + child.getWidth(),
                coords[1] + child.getHeight());
        return e != null ? rect
                .contains((int) e.getRawX(), (int) e.getRawY()) : false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return listView.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return listView.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Only the first child that contains the press is reported, then the loop stops.
        for (int x = 0; x < listView.getChildCount(); x++) {
            View v = listView.getChildAt(x);

            if (isTouchInside(e, v)) {
                // For example, firstItemIndex 4 and child 2 give position 7, and the id is looked
                // up at that same position.
                if (listView.onItemLongClickListener != null)
                    listView.onItemLongClickListener.onItemLongClick(
                            listView,
                            v,
                            listView.firstItemIndex + 1 + x,
                            listView.mAdapter
                                    .getItemId(x
                                            + (listView.firstItemIndex + 1)));
                break;
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        for (int x = 0; x < listView.getChildCount(); x++) {
            View v = listView.getChildAt(x);

            // Scroll is taken only when the gesture began (e1) inside a child; otherwise false
            // leaves it unconsumed.
            if (isTouchInside(e1, v)) {
                synchronized (listView) {
                    // Horizontal lists add distanceX and others add distanceY; the cast truncates,
                    // so a 0.8 px move adds nothing.
                    listView.scrollOffset += (int) ((listView.orientation == MultipleOrientationListView.Orientation.Horizontal) ? distanceX
                            : distanceY);
                }
                // Runs synchronously on this thread, after the lock is released.
                listView.scrollRunnable.run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        for (int x = 0; x < listView.getChildCount(); x++) {
            View v = listView.getChildAt(x);

            if (isTouchInside(e, v)) {
                if (listView.onItemClickListener != null)
                    listView.onItemClickListener.onItemClick(
                            listView,
                            v,
                            listView.firstItemIndex + 1 + x,
                            listView.mAdapter
                                    .getItemId(listView.firstItemIndex + 1 + x));

                // Set between the click and selection callbacks; invalidate then redraws the view
                // with the new value.
                listView.pressedPosition = listView.firstItemIndex + 1 + x;

                if (listView.onItemSelectedListener != null)
                    listView.onItemSelectedListener.onItemSelected(
                            listView,
                            v,
                            listView.firstItemIndex + 1 + x,
                            listView.mAdapter
                                    .getItemId(listView.firstItemIndex + 1 + x));
                listView.invalidate();
                return true;
            }
        }
        // A tap outside every child is not consumed.
        return false;
    }
}
