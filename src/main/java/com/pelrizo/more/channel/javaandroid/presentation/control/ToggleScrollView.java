/*
 * Scroll view whose scrolling can be switched off: while scrollEnabled is false, both touch
 * interception and touch handling return false, so the view neither scrolls nor takes gestures
 * from its children. Fast scroll is only a stored flag, and the gesture-style methods return a
 * fixed false.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * <p>A scroll view whose scrolling can be switched off.</p>
 * @hidden
 */
public class ToggleScrollView extends ScrollView
         {
    /** Restricts the scroll so that margin scroll can be made */
    boolean scrollEnabled;

    private boolean fastScrollEnabled;

    public ToggleScrollView(Context context) {
        super(context);

        // Fill viewport stretches content shorter than the view to its full height.
        this.setFillViewport(true);

        setScrollEnabled(true);
        setFastScrollEnabled(false);
    }

    public boolean isSwipeEnabled()
    {
        return false;
    }

    public boolean getScrollEnabled()
    {
        return scrollEnabled;
    }

    public boolean isFastScrollEnabled()
    {
        return fastScrollEnabled;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when scrolling is disabled the ScrollView never sees the event
        // and builds no drag state from it.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    public void setFastScrollEnabled(boolean value)
    {
        fastScrollEnabled = value;
    }

    public void setScrollEnabled(boolean value) {
        this.scrollEnabled = value;
    }
}
