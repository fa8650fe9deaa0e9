package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

class InterceptAwarePager extends ViewPager
	{
		private int touchStartX;
		private int touchStartY;

		InterceptAwarePager(PagedContainer pagedContainer, Context context)
		{
			super(context);
			owner = pagedContainer;
		}

		// Hands vertical drags back to the parent and keeps horizontal drags in the pager
		public boolean dispatchTouchEvent(MotionEvent event)
		{
			boolean handled = super.dispatchTouchEvent(event);
			if (getParent() != null)
			{
				switch (event.getAction())
				{
				// Records where the touch began, in screen coordinates.
				case MotionEvent.ACTION_DOWN:
					this.touchStartX = ((int)event.getRawX());
					this.touchStartY = ((int)event.getRawY());
					return handled;
				// The parent may intercept touches again.
				case MotionEvent.ACTION_UP:
					getParent().requestDisallowInterceptTouchEvent(false);
					return handled;
				// A move of more than 30 px that is mostly vertical lets the
				// parent scroll. A move of more than 30 px that is mostly horizontal keeps the
				// drag in the pager. Smaller moves and ties change nothing.
				case MotionEvent.ACTION_MOVE:{
					int _x = Math.abs(this.touchStartX - (int) event.getRawX());
					int _y = Math.abs(this.touchStartY - (int) event.getRawY());

					if ((_y > _x) && (_y > 30)) {
						getParent().requestDisallowInterceptTouchEvent(false);
					} else {
						if ((_x <= _y) || (_x <= 30))
							break;
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					break;
				}

				}
			}
			return handled;
		}

		// Without an exact height, the pager takes the height of its tallest page
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			// For UNSPECIFIED and AT_MOST the height becomes EXACTLY the tallest child's height;
			// pages of 200 and 350 px give 350.
			if ((mode == MeasureSpec.UNSPECIFIED) || (mode == MeasureSpec.AT_MOST))
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				int maxHeight = 0;
				for (int k = 0; k < getChildCount(); k++)
				{
					View child = getChildAt(k);
					// Each child is measured with an unbounded height to get its full height.
					child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					int childHeight = child.getMeasuredHeight();
					if (childHeight <= maxHeight) continue;
					maxHeight = childHeight;
				}

				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
        final PagedContainer owner;
	}
