package com.pelrizo.more.channel.javaandroid.fields.controls.spinnerwheel;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
    final WheelScroller scroller;

    /**
     * Constructor
     * 
     * @param scroller
     *            the scroller driven by this handler
     */
    ScrollHandler(WheelScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void handleMessage(Message msg) {
        scroller.scroller.computeScrollOffset();
        int currOffset = scroller.getCurrentPosition();
        // The listener gets the negated change. Example: last 0 and current 30 give a delta of
        // -30.
        int delta = scroller.lastScrollOffset - currOffset;
        scroller.lastScrollOffset = currOffset;
        if (delta != 0) {
            scroller.listener.onScrolled(delta);
        }

        // scrolling is not finished when it comes to final Y
        // so, finish it manually
        if (Math.abs(currOffset - scroller.getFinalPosition()) < 1) {
            scroller.scroller.forceFinished(true);
        }

        // Re-posts the same id until the scroller settles. A settled message 0 triggers
        // justification through finishScroll; a settled MESSAGE_JUSTIFY ends the scroll.
        if (!scroller.scroller.isFinished()) {
            scroller.scrollHandler.sendEmptyMessage(msg.what);
        } else if (msg.what == 0) {
            scroller.finishScroll();
        } else {
            scroller.notifyScrollStopped();
        }
    }
}
