/*
 * Scroll view for a SliderContainer's sliding panel. After every layout and scroll it moves the
 * owner's shadow to follow the panel. While scrolling, if the top field is a SearchableListField,
 * it shrinks or grows that list between its min and max heights. It reads minTop, maxTop,
 * sliderScroll, lastControl and shadowView from the owner, and keeps lastShadowScrollY, the scroll
 * at which the list last hit its minimum.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;

class SliderScrollView extends ScrollView
	{
		SliderScrollView(SliderContainer sliderContainer, Context context, int height, android.widget.FrameLayout.LayoutParams layoutParams)
		{
			super(context);
			owner = sliderContainer;
			shadowHeight = height;
			shadowParams = layoutParams;
		}

		// Keeps the shadow at the top edge of the panel, but not above minTop
		private void updateShadowMargin()
		{
			// With minTop 200, maxTop 800 and a 10 px shadow: margin 790 at scrollY 0, 490 at 300,
			// and 190 from 600 on.
			shadowParams.topMargin = Math.max(owner.minTop - shadowHeight, owner.maxTop - shadowHeight - getScrollY());
			// The changed params are set again so the new margin takes effect.
			owner.shadowView.setLayoutParams(shadowParams);
		}

		protected void onLayout(boolean changed, int left, int top, int right, int bottom)
		{
			super.onLayout(changed, left, top, right, bottom);
			updateShadowMargin();
		}

		protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
		{
			super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
			updateShadowMargin();

			if ((owner.sliderScroll.getChildCount() > 0) && (owner.lastControl instanceof SearchableListField)) {
				SearchableListField searchableListField = (SearchableListField)owner.lastControl;
	
				// The list shrinks as the panel scrolls: max 600, min 200, shadow 10 and scrollY
				// 210 give an offset of -200 and a height of 400.
				int offset = (this.shadowHeight - getScrollY());

                // Scrolling up at the scroll where the list last hit its minimum flips the sign,
                // and the list jumps back to its maximum.
                if (scrollY < oldScrollY && getScrollY() == this.lastShadowScrollY)
                    offset *= -1;

				int newHeight = searchableListField.getMaxHeight() + offset;
				
				// The new height is clamped between the list's min and max heights.
				if (newHeight > searchableListField.getMaxHeight())
					newHeight = searchableListField.getMaxHeight();
				else if (newHeight < searchableListField.getMinHeight())
                {
                    // Records the scroll at which the list reached its minimum, used by the sign
                    // flip above.
                    this.lastShadowScrollY = getScrollY();
                    newHeight = searchableListField.getMinHeight();
                }

				searchableListField.resizeHeight(newHeight);
			}
		}

		// A touch that starts here is not handled, so it reaches the views below
		public boolean onTouchEvent(MotionEvent event)
		{
			return (event.getAction() != MotionEvent.ACTION_DOWN) && super.onTouchEvent(event);
		}

		final SliderContainer owner;
		final int shadowHeight;
		final android.widget.FrameLayout.LayoutParams shadowParams;
		private int lastShadowScrollY;
	}
