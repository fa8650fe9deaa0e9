/*
 * Slideshow overlay that inflates the controls layout, wires the left and right arrows to the
 * caller's listener and draws one dot per item, tinting the selected dot. Callers set the count
 * with setTotalItems and the color with setSelectedIndicatorColor before buildIndicators. They set
 * the parent with setCtrlSlideshowParent before attachToParent. In loop mode the first and last
 * dots are hidden and selection starts at index 1, matching a circular pager that jumps away from
 * its edge pages. setItemIndicator then moves the highlight by child index.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.IdRes;
import com.pelrizo.more.channel.javaandroid.LayoutResourceIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class SlideshowControls extends FrameLayout {

	// Size of the indicators
	private static final float INDICATOR_SIZE_DP = (float) 8;
	
	// Space between the indicators
	private static final float INDICATOR_SEPARATION_DP = (float) 5;
	
	/**
	 * Tint applied by getSelectedIndicatorDrawable. It stays black until setSelectedIndicatorColor
	 * changes it, and a change affects only dots drawn afterwards.
	 */
	private int selectedIndicatorColor = ColorUtils.parseColor("#000000");
	
	// Arrows ids
	public static final int[] arrowIds = new int[] {
		IdRes.leftArrow, IdRes.rightArrow
	};
	
	// Slideshow parent
	protected FrameLayout slideshowParent;
	
	// Slideshow total items
	private int totalItems;
	
	/**
	 * Child index of the highlighted dot; setItemIndicator grays this dot before moving the
	 * highlight.
	 */
	private int currentIndex;
	
	private boolean loop;
	
	public SlideshowControls(Context context) {
		this(context, false);
	}
	
	public SlideshowControls(Context context, boolean loop) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		inflate(context, LayoutResourceIds.slideshow_controls, this);
		this.loop = loop;
		// Loop mode starts on the second dot because the first dot is hidden.
		if (this.loop == true) {
			currentIndex = 1;
		}else {
			currentIndex = 0;
		}
	}
	
	private Drawable getSelectedIndicatorDrawable() {
		Drawable indicator = ContextCompat.getDrawable(getContext(), DrawableIds.slideshow_indicator);
		if (indicator != null) {
			// SRC_ATOP keeps the drawable's shape and alpha while replacing its color with the
			// tint.
			indicator.setColorFilter(selectedIndicatorColor, PorterDuff.Mode.SRC_ATOP);
		}
		return indicator;
	}
	
	public void attachToParent() {
		// Adding the view only when it has no parent avoids adding it twice, which a ViewGroup
		// rejects.
		if (getParent() == null) {
			slideshowParent.addView(this);
		}
	}
	
	public void buildIndicators() {
		// Build indicators
		if (totalItems > 0) {
			int size = UiHelper.dpToPxInt(INDICATOR_SIZE_DP, getContext());
			int spacing = UiHelper.dpToPxInt(INDICATOR_SEPARATION_DP, getContext());
			Drawable selectedIndicatorDrawable = getSelectedIndicatorDrawable();
			Drawable otherIndicatorDrawable = ContextCompat.getDrawable(getContext(), DrawableIds.slideshow_indicator_gray);
			LinearLayout container = (LinearLayout) findViewById(IdRes.indicatorsContainerLayout);
			container.removeAllViews();
			for (int i = 0; i < totalItems; ++i) {
					View indicator = new View(getContext());
					if (loop == true) {
						// Example: looping with 5 items gives dots 0 to 4. Dots 0 and 4 are
						// invisible but still take up space, and dot 1 is selected.
						if (i == 0 || i == totalItems - 1) {
							indicator.setVisibility(View.INVISIBLE);
						}
						indicator.setBackgroundDrawable(i == 1 ? selectedIndicatorDrawable : otherIndicatorDrawable);
					}else {
						indicator.setBackgroundDrawable(i == 0 ? selectedIndicatorDrawable : otherIndicatorDrawable);
					}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.rightMargin = spacing;
				container.addView(indicator, params);
			}
		}
	}
	
	public int getTotalItems() {
		return totalItems;
	}
	
	public void setCtrlSlideshowParent(FrameLayout parent) {
		slideshowParent = parent;
	}
	
	public void setItemIndicator(int index) {
		LinearLayout container = (LinearLayout) findViewById(IdRes.indicatorsContainerLayout);
		// getChildAt returns null for an index outside the children, so an out-of-range old or new
		// index is skipped instead of failing.
		View indicator = container.getChildAt(currentIndex);
		if (indicator != null) {
			indicator.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.slideshow_indicator_gray));
		}
		currentIndex = index;
		indicator = container.getChildAt(index);
		if (indicator != null) {
			indicator.setBackgroundDrawable(getSelectedIndicatorDrawable());
		}
	}
	
	public void setSelectedIndicatorColor(String value) {
		this.selectedIndicatorColor = ColorUtils.parseColor(value);
	}
	
	public void setSlideshowArrowsListener(OnClickListener listener) {
		for (int id : arrowIds) {
			findViewById(id).setOnClickListener(listener);
		}
	}
	
	public void setTotalItems(int total) {
		totalItems = total;
	}
	
}
