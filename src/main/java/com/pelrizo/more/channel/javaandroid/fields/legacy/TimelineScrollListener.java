/*
 * Scroll listener that shrinks the edge dot of the first visible timeline row as that row scrolls
 * off the top. It reads the owner's list view and acts only when the adapter is a SectionedAdapter
 * and the first visible item is not a section header.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.SectionedAdapter;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

class TimelineScrollListener implements AbsListView.OnScrollListener{
	
	final TimelineContainer owner;

	TimelineScrollListener(TimelineContainer timelineContainer) {
		this.owner = timelineContainer;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (this.owner.listView.getAdapter() != null && this.owner.listView.getAdapter() instanceof SectionedAdapter){
			final int firstVisibleSectionPosition = this.owner.listView.getFirstVisiblePosition();
			boolean isSection = ((SectionedAdapter)this.owner.listView.getAdapter()).isSectionHeader(firstVisibleSectionPosition);
			ViewGroup firstSectionView = (ViewGroup)this.owner.listView.getChildAt(0);
			
			if (!isSection && firstSectionView != null && firstSectionView.getTop() < 0){
				int minSize = UiHelper.dpToPxRounded(owner.context2, 5);
				// Fraction of the row already above the top: top -25 on a 100px row gives 0.25.
				// The radius is 11dp minus 20 times that fraction in sp, floored at 5dp; if 11dp
				// is 22px and 5sp is 10px, the radius is 12px.
				float visiblePercent = (float)(Math.abs(firstSectionView.getTop()))/(firstSectionView.getBottom() - firstSectionView.getTop());
				int shadowRadius = UiHelper.dpToPxRounded(owner.context2, 11) - (int)UiHelper.spToPx(owner.context2, (20 * visiblePercent));
				shadowRadius = shadowRadius < minSize ? minSize : shadowRadius;
				
				
				// Expects the row's child 0 to be a FrameLayout whose child 1 has a ShapeDrawable
				// background, the arrangement createEdgeShadow builds.
				ViewGroup edgeShadow = (ViewGroup)((FrameLayout)firstSectionView.getChildAt(0)).getChildAt(1);
				Drawable background = edgeShadow.getBackground();
				ShapeDrawable shapeDrawable = (ShapeDrawable)background;
				Shape oldShape = shapeDrawable.getShape();
				// A new circle drawable is built only when the size changes, not on every scroll
				// event.
				if (oldShape.getWidth() != shadowRadius * 2){
				
					RoundRectShape rrs = new RoundRectShape(
						    new float[] { shadowRadius, shadowRadius, shadowRadius, shadowRadius, shadowRadius, shadowRadius, shadowRadius, shadowRadius}, null, null);
					ShapeDrawable newShape = new ShapeDrawable(rrs);
					newShape.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
					LayoutParams shapeParams = new FrameLayout.LayoutParams(shadowRadius * 2, shadowRadius * 2);
					((android.widget.FrameLayout.LayoutParams) shapeParams).gravity = Gravity.CENTER;
					
					edgeShadow.setBackgroundDrawable(newShape);
					edgeShadow.setLayoutParams(shapeParams); 
				}
			}
		}
		
	}

	/**
	 * Nothing to do here; resizing depends only on scroll position.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		
	}
	
}
