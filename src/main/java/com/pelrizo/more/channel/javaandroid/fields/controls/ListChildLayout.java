/*
 * Lays out a list view's children along one axis as the content scrolls by dy. layoutChildren runs
 * three steps in order: removeNonVisibleViews recycles children that would leave the band around
 * the view, fillGap asks the adapter for new views at both ends, reusing recycled views of the
 * same type, and positionChildren places the children end to end starting from initialOffset. The
 * steps share the list view's firstItemIndex, pendingOffset, initialOffset and contentLength
 * fields. firstItemIndex is one below the first shown item, and pendingOffset is the next item
 * index to append.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.graphics.Rect;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView.Orientation;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.util.Queue;

public class ListChildLayout
{
	final MultipleOrientationListView listView;
	
	protected ListChildLayout(MultipleOrientationListView listView){
		this.listView = listView;
	}
	
	/**
	 * Appends adapter views while the end edge plus dy stays under twice the view border and items
	 * remain. For example, with border 500, dy -20 and the end at 900, 880 is less than 1000, so
	 * one more child is added.
	 */
	protected void fillBottom(int totalOffset, int dy) {
		int nextOffset = totalOffset + dy;
		while (nextOffset < listView.getViewBorder() + listView.getViewBorder()
				&& listView.pendingOffset < listView.mAdapter.getCount()) {

			View newBottomChild = listView.mAdapter.getView(listView.pendingOffset,
					obtainScrapView(listView.pendingOffset), listView);
			listView.addChildView(newBottomChild, -1 /* layout at the end */,listView.pendingOffset /* item index */ );

			totalOffset += listView.getChildSizeAt(newBottomChild,listView.pendingOffset);
			nextOffset = totalOffset + dy;
			// Once the final adapter item is added, contentLength is set from the current
			// position, the accumulated offset and both content offsets. It is then clamped so it
			// never drops below zero.
			if (listView.pendingOffset == listView.mAdapter.getCount() - 1 )
				listView.contentLength = listView.mCurrentPosition + totalOffset - listView.getViewBorder() + listView.getNextContentOffset() + listView.getPreviousContentOffset();

			if (listView.contentLength < 0){
				listView.contentLength = 0;
			}

			listView.pendingOffset++;
		}
	}
	
	/**
	 * Prepends views while the start edge plus dy is still beyond minus the border and
	 * firstItemIndex is a valid index. initialOffset shrinks by each added size, so
	 * positionChildren starts the run earlier and the visible children stay in place.
	 */
	protected void fillTop(int totalOffset, int dy) {
		int nextOffset = totalOffset + dy;
		while (nextOffset > -listView.getViewBorder() && listView.firstItemIndex >= 0) {

			View newTopChild = listView.mAdapter.getView(listView.firstItemIndex,
					obtainScrapView(listView.firstItemIndex), listView);

			listView.addChildView(newTopChild, 0 /* first item in the adapter view */,
					listView.firstItemIndex /* item index */);

			totalOffset -= listView.getChildSizeAt(newTopChild,listView.firstItemIndex);
			
			listView.initialOffset -=listView.getChildSizeAt(newTopChild,listView.firstItemIndex);
			nextOffset = totalOffset + dy;

			listView.firstItemIndex--;
		}
	}

	public void layoutChildren(int dy) {
		removeNonVisibleViews(dy);
		fillGap(dy);
		positionChildren(dy);
	}

	protected void fillGap(int dy) {
		// With an empty adapter there is nothing to fill. Otherwise the bottom edge comes from the
		// last child and the top edge from the first child after the list headers. The right and
		// left edges are used when horizontal, bottom and top otherwise, and with no child each
		// edge starts at 0.
		if (listView.mAdapter.getCount() == 0) {
			return;
		}

		View bottomChild = listView.getChildAt(listView.getChildCount() - 1);
		int offset = bottomChild != null ? (listView.orientation == Orientation.Horizontal ? bottomChild.getRight() : bottomChild.getBottom()) : 0;
		fillBottom(offset, dy);

		View topChild = listView.getChildAt(listView.getListHeadersCount());
		offset = topChild != null ? (listView.orientation == Orientation.Horizontal ? topChild.getLeft() : topChild.getTop())  : 0;
		fillTop(offset, dy);
	}

	/**
	 * Returns a recycled view from the queue for the item's view type, or null so the adapter
	 * builds a new one. Types -2 and -1 are never reused, and neither is any type without a queue
	 * in recycledViews.
	 */
	protected View obtainScrapView(int position) {
		int viewTypeForPosition = listView.mAdapter.getItemViewType(position);
		int headerFooterSAdapter = -2;
		int errorSAdapter = -1;
		if (viewTypeForPosition == headerFooterSAdapter || viewTypeForPosition == errorSAdapter) {
			return null;
		} else {
			if (viewTypeForPosition < listView.recycledViews.size()) {
				return (View)((Queue)listView.recycledViews.get(listView.mAdapter.getItemViewType(position))).poll();
			} else {
				return null;
			}
		}
	}

	/**
	 * Drops children from the start whose end edge plus dy is at or before minus the border. Each
	 * dropped size is added to initialOffset so the remaining children keep their place. It then
	 * drops children from the end whose start edge plus dy reaches twice the border.
	 */
	protected void removeNonVisibleViews(int dy) {
		View firstChild = listView.getChildAt(listView.getHeaderViewsCount());
		while (firstChild != null && listView.getEndEdge(firstChild) + dy <= -listView.getViewBorder() && listView.firstItemIndex + 1 < listView.mAdapter.getCount()) {

			// Add child size to the initial offset
			listView.initialOffset += listView.getChildSizeAt(firstChild,listView.firstItemIndex + 1);
			listView.recycleView(listView.firstItemIndex + 1, firstChild);
			listView.removeViewInLayout(firstChild);
			listView.firstItemIndex++;
			firstChild = listView.getChildAt(listView.getHeaderViewsCount());
		}

		View lastChild = listView.getChildAt(listView.getChildCount() - 1);
		while (lastChild != null && listView.getStartEdge(lastChild) + dy >= listView.getViewBorder() + listView.getViewBorder()
				&& listView.pendingOffset < listView.mAdapter.getCount()) {

			if (listView.pendingOffset > listView.mAdapter.getCount() - 1){
				listView.pendingOffset = listView.mAdapter.getCount() - 1;
			}
			listView.recycleView(listView.pendingOffset, lastChild);

			listView.removeViewInLayout(lastChild);
			// Stepping pendingOffset back lets fillBottom append that index again later.
			listView.pendingOffset--;
			lastChild = listView.getChildAt(listView.getChildCount() - 1);
		}
	}
	

	/**
	 * Adds dy to initialOffset, then places the children after the list headers end to end from
	 * it. Horizontally a child goes at x=totalOffset, y=0; vertically at x=0, y=totalOffset. Each
	 * child advances by its size plus trailing padding, so width 100 with right padding 8 moves
	 * the next child 108 further.
	 */
	protected void positionChildren(int dy) {
		int childCount = listView.getChildCount();

		if (childCount <= listView.getListHeadersCount()) {
			return;
		}

		listView.initialOffset += dy;

		int leftOffset;
		Rect previousViewRect = new Rect();
		int totalOffset = listView.initialOffset;
		for (int i = listView.getListHeadersCount(); i < childCount; i++) {
			View child = listView.getChildAt(i);
			
			Rect viewRect = listView.createChildRect(child);
			leftOffset = listView.orientation == Orientation.Horizontal ? totalOffset : 0;
			// Horizontally, a child shorter than the previous one is extended down to the previous
			// height, so heights never decrease along the row.
			if (listView.orientation == Orientation.Horizontal && viewRect.height() < previousViewRect.height()) {
				viewRect.bottom += previousViewRect.height() - viewRect.height();
			}
			viewRect.offsetTo(leftOffset, listView.orientation == Orientation.Horizontal ? 0 : totalOffset);
			
			// Lay this family member
			UiHelper.layoutView(child, viewRect);
			
			totalOffset += listView.orientation == Orientation.Horizontal ? viewRect.width() + child.getPaddingRight() : viewRect.height() + child.getPaddingBottom();
			previousViewRect = viewRect;
		}
	}
}
