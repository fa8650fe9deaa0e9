/*
 * Turns a fling into a scroller animation by resetting the shared offset, starting the fling from
 * zero and posting message 0 so the scroll handler steps it; plain scroll gestures are consumed
 * without action, since drags are handled by the scroller's own move handling.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.spinnerwheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    final WheelScroller scroller;

    ScrollGestureListener(WheelScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        scroller.lastScrollOffset = 0;
        scroller
                .fling(scroller.lastScrollOffset, (int) velocityX,
                        (int) velocityY);
        scroller.sendMessage(0);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return true;
    }
}
