package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * Wraps either a {@link Scroller} or an {@link OverScroller} behind a single interface.
 */
@SuppressLint("NewApi")
class ScrollerCompat {
    /**
     * The underlying {@code Scroller} or {@code OverScroller} instance.
     */
    private Object mScroller;

    /**
     * Overfling distance passed to the {@link OverScroller}.
     */
    protected int overflingDistance;

    /**
     * Creates a ScrollerCompat instance.
     *
     * @param context The context in which the scroll will occur
     */
    @SuppressLint("NewApi")
    ScrollerCompat(Context context) {
        mScroller = new Scroller(context);
    }

    /**
     * Whether or not to use the OverScroller.
     *
     * @see Scroller
     * @see OverScroller
     *
     * @return Whether the compat should use the {@link OverScroller} instance
     * of is falling back onto the {@link Scroller} instance instead.
     */
    public boolean usesOverScroller() {
        // Any scroller that is not a Scroller is handled as an OverScroller by every method below.
        return !(mScroller instanceof Scroller);
    }

    public int getOverflingDistance(){
        return overflingDistance;
    }

    /**
     * Call this when you want to know the new location. If it returns true, the
     * animation is not yet finished.
     */
    public boolean computeScrollOffset() {
        // Must be called each frame to advance the position before reading getCurrX or getCurrY.
        if (mScroller instanceof Scroller)
            return ((Scroller) mScroller).computeScrollOffset();
        else
            return ((OverScroller) mScroller).computeScrollOffset();
    }

    @SuppressLint("NewApi")
    public void fling(int startX,
                      int startY,
                      int velocityX,
                      int velocityY,
                      int minX,
                      int maxX,
                      int minY,
                      int maxY) {

        // Only the OverScroller receives overflingDistance on both axes, letting a fling pass the
        // min/max bounds by that many pixels.
        if (mScroller instanceof Scroller)
            ((Scroller) mScroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        else
            ((OverScroller) mScroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overflingDistance, overflingDistance);
    }

    /**
     * Force the finished field to a particular value.
     *
     * @param finished The new finished value.
     */
    public void forceFinished(boolean finished) {
        // Passing true stops the animation where it is; it does not jump to the final position.
        if (mScroller instanceof Scroller)
            ((Scroller) mScroller).forceFinished(finished);
        else
            ((OverScroller) mScroller).forceFinished(finished);
    }

    /**
     * Returns the current X offset in the scrolling animation.
     * @return The new X offset as an absolute distance from the origin.
     */
    public int getCurrX() {
        if (mScroller instanceof Scroller)
            return ((Scroller) mScroller).getCurrX();
        else
            return ((OverScroller) mScroller).getCurrX();
    }

    /**
     * Returns the current Y offset in the scrolling animation.
     * @return The new Y offset as an absolute distance from the origin.
     */
    public int getCurrY() {
        if (mScroller instanceof Scroller)
            return ((Scroller) mScroller).getCurrY();
        else
            return ((OverScroller) mScroller).getCurrY();
    }

    /**
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public boolean isFinished() {
        if (mScroller instanceof Scroller)
            return ((Scroller) mScroller).isFinished();
        else
            return ((OverScroller) mScroller).isFinished();
    }

    /**
     * Reports that a fling reached edgeX from the current X, so the OverScroller can bounce within
     * overflingDistance.
     */
    public void notifyHorizontalEdge(int edgeX) {
        ((OverScroller) mScroller).notifyHorizontalEdgeReached(((OverScroller) mScroller).getCurrX(), edgeX, overflingDistance);
    }

    /**
     * Vertical counterpart of notifyHorizontalEdge, using the current Y.
     */
    public void notifyVerticalEdge(int edgeY) {
        ((OverScroller) mScroller).notifyVerticalEdgeReached(((OverScroller) mScroller).getCurrY(), edgeY, overflingDistance);
    }

    /**
     * Set the overfling distance.
     *
     * @param distance The distance in pixels of the overfling threshold.
     */
    public void setOverflingDistance(int distance) {
        overflingDistance = distance;
    }

    /**
     * dx and dy are distances, so the scroll ends at startX + dx, startY + dy.
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        if (mScroller instanceof Scroller)
            ((Scroller) mScroller).startScroll(startX, startY, dx, dy);
        else
            ((OverScroller) mScroller).startScroll(startX, startY, dx, dy);
    }
}
