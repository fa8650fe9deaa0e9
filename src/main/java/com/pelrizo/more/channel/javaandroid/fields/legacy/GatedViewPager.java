/*
 * Shows the pages of a PagedFieldView and shares two flags with it. When a draw pass finds
 * needsRefresh set, it refreshes the adapter and decides whether paging is possible, and draws
 * nothing in that pass. Touch handling then reads the enabled flag that this decision sets.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

class GatedViewPager extends ViewPager {
	final PagedFieldView owner;

	GatedViewPager (PagedFieldView outer, Context context) {
		super(context);
		owner = outer;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (this.owner.needsRefresh) {
			PagerAdapter adapter = this.getAdapter();
			adapter.notifyDataSetChanged();
			this.owner.needsRefresh = false;
			int count = adapter.getCount();
			float pageWidth = adapter.getPageWidth(0);
			// The page width is a fraction of the pager width. With 3 pages at 0.4 the total is
			// 1.2, so drags stay on; a single page at 0.4 turns drags off.
			this.owner.enabled = (pageWidth * (float)count) > 1.0F;
		} else {
			super.dispatchDraw(canvas);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drags are swallowed while disabled; taps still pass
		// through.
		return event.getAction() == MotionEvent.ACTION_MOVE && !this.owner.enabled ? false : super.onTouchEvent(event);
	}
}
