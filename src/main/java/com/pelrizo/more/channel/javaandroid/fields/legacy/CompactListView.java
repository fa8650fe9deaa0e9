/*
 * List view for the compact list that lets a horizontal swipe on a row win over the parent's touch
 * handling when the owning list has a swipe action. It records where a touch starts, and on each
 * move over a child row compares horizontal and vertical travel; a mostly horizontal move asks the
 * parent not to intercept, and lifting the finger lets the parent intercept again. Normal list
 * touch handling always runs first, and its result is returned unchanged in every branch.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.controls.ConfigurationChangeListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView;
import com.pelrizo.more.util.java.StringUtils;

class CompactListView extends MultipleOrientationListView {
	final ContainerCompactList owner;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, kept so later moves can measure how far the
	 * finger travelled.
	 */
	private int touchDownX;
    private int touchDownY;

    CompactListView(ContainerCompactList containercompactlist, Context context, ConfigurationChangeListener configurationchangelistener)
    {
        super(context, configurationchangelistener);
        owner = containercompactlist;
    }

    /**
     * Tests the event's raw screen point against the view's on-screen rectangle, built from
     * getLocationOnScreen plus its width and height; a null event counts as outside.
     */
    private boolean isTouchInsideView(MotionEvent motionevent, View view)
    {
        boolean flag = true;
        Rect rect = new Rect();
        int ai[] = new int[2];
        view.getLocationOnScreen(ai);
        int i = ai[0];
        int i1 = i + view.getWidth();
        int j = ai[1];
        rect.set(i, j, i1, j + view.getHeight());
        if(motionevent == null || !rect.contains((int)motionevent.getRawX(), (int)motionevent.getRawY()))
            flag = false;
        return flag;
    }

    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        boolean flag = super.dispatchTouchEvent(motionevent);
        if(StringUtils.isNullOrEmpty(owner.getSwipeAction()))
            return flag;
        if(getParent() == null)
            return flag;
        switch(motionevent.getAction())
        {
        default:
            break;

        case MotionEvent.ACTION_DOWN:
        {
            touchDownX = (int)motionevent.getRawX();
            touchDownY = (int)motionevent.getRawY();
            break;
        }

        case MotionEvent.ACTION_UP:
        {
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }

        case MotionEvent.ACTION_MOVE:
        {
            for(int i = 0; i < getChildCount(); i++)
            {
                View view = getChildAt(i);
                if(isTouchInsideView(motionevent, view))
                {
                    // Distances run from the down point to the current one: down at x 300, y 500
                    // and now at x 220, y 510 gives 80 against 10, so the parent is told not to
                    // intercept.
                    int j = touchDownX - (int)motionevent.getRawX();
                    int k = touchDownY - (int)motionevent.getRawY();
                    if(Math.abs(j) > Math.abs(k))
                        getParent().requestDisallowInterceptTouchEvent(true);
                    // Only the first child under the finger is checked; the loop stops there
                    // whether or not interception was disallowed.
                    return flag;
                }
            }

            break;
        }
        }
        return flag;
    }
}
