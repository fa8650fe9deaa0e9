/*
 * Presents CtrlPager to accessibility services as a scrollable container. The pager counts as
 * scrollable only when the adapter has more than one page. Scroll forward and backward actions are
 * offered only where the pager can still move that way, and performing one moves the current item
 * by a single page.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {
	
	final CtrlPager pager;
	
	PagerAccessibilityDelegate(CtrlPager pager) {
		this.pager = pager;
	}
	
	/**
	 * With no adapter, or with zero or one page, there is nothing to move to, so the pager is
	 * reported as not scrollable.
	 */
	private boolean canScroll() {
		return pager.mAdapter != null && pager.mAdapter.getCount() > 1;
	}
	
    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(CtrlPager.class.getName());
        final AccessibilityRecordCompat recordCompat = AccessibilityRecordCompat.obtain();
        recordCompat.setScrollable(canScroll());
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED
                && pager.mAdapter != null) {
            recordCompat.setItemCount(pager.mAdapter.getCount());
            recordCompat.setFromIndex(pager.mCurItem);
            recordCompat.setToIndex(pager.mCurItem);
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(CtrlPager.class.getName());
        info.setScrollable(canScroll());
        // canScrollHorizontally(1) checks for room to the right. On the last page, for example,
        // only the backward action is added.
        if (pager.canScrollHorizontally(1)) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
        if (pager.canScrollHorizontally(-1)) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Actions the base delegate handles end here. Only the two scroll actions are handled
        // below, and every other action returns false.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        switch (action) {
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD: {
                if (pager.canScrollHorizontally(1)) {
                	// The move is one page away from mCurItem. At an edge the check fails and
                	// false tells the service that nothing happened.
                	pager.setCurrentItem(pager.mCurItem + 1);
                    return true;
                }
            } return false;
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD: {
                if (pager.canScrollHorizontally(-1)) {
                	pager.setCurrentItem(pager.mCurItem - 1);
                    return true;
                }
            } return false;
        }
        return false;
    }
	
}
