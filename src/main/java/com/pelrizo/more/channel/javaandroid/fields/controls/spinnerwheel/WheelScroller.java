package com.pelrizo.more.channel.javaandroid.fields.controls.spinnerwheel;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scrolling class.
 */
public abstract class WheelScroller {

    /**
     * Scrolling message id for scrolling handler
     */
    public final static int MESSAGE_JUSTIFY = 1;

    /** default scrolling duration */
    private static final int DEFAULT_DURATION = 400;

    /** The context. */
    private Context context;

    /** The scrolling listener. */
    ScrollListener listener;

    /** Scrolling handler. */
    Handler scrollHandler;

    /** Scrolling gesture detector. */
    private GestureDetector gestureDetector;

    /** The last touch position. */
    private float lastTouchPosition;

    /** Is scrolling performing. */
    private boolean isScrolling;

    /** Scrolling last offset. */
    int lastScrollOffset;

    private final int baseOffset = 0;

    private final int stepOffset = 1;

    /** The scroller computing the scroll offsets. */
    protected Scroller scroller;

    /**
     * Constructor.
     * 
     * @param context
     *            the current context
     * @param listener
     *            the scrolling listener
     */
    public WheelScroller(Context context, ScrollListener listener) {
        // The handler binds to the looper of the constructing thread, so the scroller must be
        // built on a thread that has one, normally the UI thread.
        scrollHandler = new ScrollHandler(this);
        gestureDetector = new GestureDetector(context,
                new ScrollGestureListener(this));
        // Long press is off because after a long press the detector ignores the rest of the
        // gesture and would never report a fling.
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
    }

    /**
     * Cancel scrolling.
     */
    private void cancelMessages() {
        // Message 0 drives a plain scroll and MESSAGE_JUSTIFY drives justification. Both are
        // cleared so that at most one animation loop is pending.
        scrollHandler.removeMessages(0);
        scrollHandler.removeMessages(MESSAGE_JUSTIFY);
    }

    /**
     * Finish scrolling immediately.
     */
    final void finishScroll() {
        // The listener is told first, then the justification loop is started.
        listener.onScrollFinished();
        sendMessage(MESSAGE_JUSTIFY);
    }

    /** Notify listener about scrolling is started */
    private void notifyScrollStarted() {
        // Fires onScrollStarted once per scroll, until notifyScrollStopped clears the flag.
        if (!isScrolling) {
            isScrolling = true;
            listener.onScrollStarted();
        }
    }

    /**
     * Defines the message that must be sent to the handler
     * 
     * @param message
     *            the message id.
     */
    final void sendMessage(int message) {
        // Cancel any pending messages
        cancelMessages();
        scrollHandler.sendEmptyMessage(message);
    }

    /**
     * Scroll the wheel.
     * 
     * @param offset
     *            the scrolling offset
     * @param time
     *            the scrolling duration
     */
    public void scrollWithDuration(int offset, int time) {
        // Stops any running animation first. lastScrollOffset restarts at 0 because the handler
        // reports deltas against it.
        scroller.forceFinished(true);

        lastScrollOffset = 0;
        // A time of 0 selects the 400 ms default.
        performScroll(offset, time == 0 ? DEFAULT_DURATION : time);

        // Message 0 polls the scroller until it settles, then calls finishScroll, which starts
        // justification.
        sendMessage(0);
        notifyScrollStarted();
    }

    protected abstract void performScroll(int offset, int time);

    /**
     * Stops scrolling
     */
    public void stopScrolling() {
        scroller.forceFinished(true);
    }

    /**
     * get the current scroller x or y offset, depending on orientation
     * 
     * @return current scroller offset in pixels
     */
    protected abstract int getCurrentPosition();

    /**
     * get the final scroller x or y offset, depending on orientation, after it
     * settles doen
     * 
     * @return final scroller offset in pixels
     */
    protected abstract int getFinalPosition();

    /**
     * notifies the listener that scrolling is done
     */
    protected void notifyScrollStopped() {
        if (isScrolling) {
            listener.onScrollStopped();
            isScrolling = false;
        }
    }

    /**
     * on touch handler
     * 
     * @param event
     *            the motion event;
     * @return true if the event was handled
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The finger takes over: the running fling is stopped and pending handler steps are
            // dropped.
            lastTouchPosition = getTouchPosition(event);
            scroller.forceFinished(true);
            cancelMessages();
            listener.onTouchDown();
            break;

        case MotionEvent.ACTION_UP:
            // onTouchUp is only reported when no fling animation is still running.
            if (scroller.isFinished()) {
                listener.onTouchUp();
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // perform scrolling
            int move = (int) (getTouchPosition(event) - lastTouchPosition);
            if (move != 0) {
                notifyScrollStarted();
                listener.onScrolled(move);
                lastTouchPosition = getTouchPosition(event);
            }
            break;

        default:
        }

        // The detector sees every event. An ACTION_UP it does not consume as a fling justifies the
        // wheel at once.
        if (!gestureDetector.onTouchEvent(event)
                && event.getAction() == MotionEvent.ACTION_UP) {
            finishScroll();
        }
        // Every event is consumed so that the rest of the gesture keeps arriving here.
        return true;

    }

    protected abstract float getTouchPosition(MotionEvent event);

    protected abstract void fling(int offset, int velocityX, int velocityY);

    public void setInterpolator(Interpolator interpolator) {
        // Replacing the scroller drops the old animation, so that animation is stopped first.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }
}
