/*
 * Extends the list layout with section headers that stick to the start edge. fillGap tags each
 * visible child with a ListItemTag and records, per section in sectionTable, the section's header
 * view and its first and last visible rows. When the first child is a plain row of a section that
 * has a header, fillGap fetches that header and inserts it at index 0. positionChildren lays out
 * the tagged children, pins each section header, and adds a fresh header copy on top, which it
 * queues in recycledViews. The next removeNonVisibleViews removes those copies first and drops
 * table entries whose views no longer have a parent.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.graphics.Rect;
import android.view.View;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView.Orientation;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.util.Enumeration;

public class SectionedListLayout extends ListChildLayout{
	
	final MultipleOrientationListView listView;
	/**
	 * Maps a section number, as a string, to a dictionary with optional keys firstView, lastView
	 * and sectionView.
	 */
	protected Dictionary2 sectionTable = new Hashtable();
	/**
	 * Overlay header copies added by positionChildren, which the next removeNonVisibleViews
	 * removes before anything else.
	 */
	protected Sequence recycledViews = new ArrayList();

	protected SectionedListLayout(MultipleOrientationListView listView) {
		super(listView);
		this.listView = listView;
	}
	
	
	@Override
	protected void fillGap(int dy) {
		super.fillGap(dy);
		
		// Detect sections in the current visible items in the list
		
		SectionedListAdapter sectionedlistAdapter = (SectionedListAdapter)listView.mAdapter; 
		
		int positionInSectionTop = 0;
		int listHeaderCount = listView.getListHeadersCount();
		
		// Nothing is tagged when there are no children. The adapter must implement
		// SectionedListAdapter, or the cast above fails.
		if (listView.getChildCount() == 0) {
			return;
		}
		
		// Walks visible item indices from firstItemIndex+1 up to pendingOffset-1, while
		// listHeaderCount tracks the matching child index. For example, with firstItemIndex 4,
		// pendingOffset 8 and two list headers, items 5 to 7 map to children 2 to 4.
		for (int i = listView.firstItemIndex + 1; i < listView.pendingOffset; i++, listHeaderCount++) {
			if (sectionedlistAdapter.hasSectionHeader(sectionedlistAdapter.getSectionForPosition(i))) {
				View childAt = listView.getChildAt(listHeaderCount);
				
				// Skip children whose tag was already set
				if (childAt.getTag() != null)
					continue;
				
				// The key is the section number as a string, so section 3 uses key "3".
				if (!sectionTable.contains(sectionedlistAdapter.getSectionForPosition(i) + "")){
					Hashtable sectionDict = new Hashtable();
					sectionTable.put(sectionedlistAdapter.getSectionForPosition(i) + "" ,sectionDict);					
				}
					
				
				ListItemTag tag = new ListItemTag(listView);
				tag.index = i;
				tag.section = sectionedlistAdapter.getSectionForPosition(i);
				
				if (sectionedlistAdapter.isSectionHeader(i)){
					tag.sectionHeader = true;
					((Dictionary2)sectionTable.get(sectionedlistAdapter.getSectionForPosition(i) + "")).put("sectionView", childAt);
				}
				// A row at position count-1 in its section is recorded as the section's last view,
				// and a row at position 0 as its first. In a 5-row section, position 4 is the
				// last.
				if (sectionedlistAdapter.getPositionInSection(i) == sectionedlistAdapter.getSectionRowCount(sectionedlistAdapter.getSectionForPosition(i))-1)
						((Dictionary2)sectionTable.get(sectionedlistAdapter.getSectionForPosition(i) + "")).put("lastView", childAt);
				
				if (sectionedlistAdapter.getPositionInSection(i) == 0)
					((Dictionary2)sectionTable.get(sectionedlistAdapter.getSectionForPosition(i) + "")).put("firstView", childAt);
				childAt.setTag(tag);
			}
			
			// This runs on every loop pass. When child 0 is a tagged, non-header row of a section
			// that has a header, the header index is computed as the row index minus its position
			// in the section: index 12 at position 3 gives 9. That header is inserted as child 0,
			// and once child 0 is a header the check no longer matches.
			View firstView = listView.getChildAt(0);
			ListItemTag tag = (ListItemTag)listView.getChildAt(0).getTag();
			
			if (tag != null && !tag.sectionHeader && sectionedlistAdapter.hasSectionHeader(tag.section)){
				positionInSectionTop = sectionedlistAdapter.getPositionInSection(tag.index);
				ListItemTag listItemTag2 = new ListItemTag(listView);
				listItemTag2.index = tag.index - positionInSectionTop;
				// The section comes from the first shown item, firstItemIndex+1.
				listItemTag2.section = sectionedlistAdapter.getSectionForPosition(listView.firstItemIndex + 1);
				listItemTag2.sectionHeader = true;
				
				View newBottomHeaderChild = listView.mAdapter.getView(listItemTag2.index,
						obtainScrapView(listItemTag2.index), listView);
				
				listView.addChildView(newBottomHeaderChild, 0, listItemTag2.index);
				listHeaderCount++;
				
				newBottomHeaderChild.setTag(listItemTag2);
				
				((Dictionary2)sectionTable.get("" + listItemTag2.section)).put("sectionView", newBottomHeaderChild);
				Dictionary2 dict = (Dictionary2)sectionTable.get("" + listItemTag2.section);
				
				// Unless the section's dictionary already has them, firstView and lastView default
				// to the former first child and the current last child, so pinning has edges to
				// follow.
				if (!dict.contains("firstView"))
					dict.put("firstView", firstView);
				if (!dict.contains("lastView"))
					dict.put("lastView", listView.getChildAt(listView.getChildCount()-1));
				
			}
		}
	}
	
	
	@Override
	protected void removeNonVisibleViews(int dy) {
		// The overlay copies are removed first so the base class's edge checks, which read the
		// first and last children, see only real rows.
		for (int i = 0; i < recycledViews.count(); i++) {
			listView.removeViewInLayout((View)recycledViews.get(i));
		}
		
		recycledViews.clear();
		
		super.removeNonVisibleViews(dy);	

		// Children recycled above are no longer the edges or the header of their section.
		for (Enumeration it = sectionTable.value(); it.hasMoreElements();) {
			Dictionary2 dict = (Dictionary2)it.nextElement();
			for (String key : new String[]{"firstView", "lastView", "sectionView"})
				if (dict.get(key) != null && ((View)dict.get(key)).getParent() == null)
					dict.remove(key);
		}
	}

	
	@Override
	protected void positionChildren(int dy) {
		SectionedListAdapter sectionedlistAdapter = (SectionedListAdapter)listView.mAdapter; 
		
		int childCount = listView.getChildCount();

		if (childCount <= 0)
			return;

		listView.initialOffset += dy;

		int leftOffset;
		Rect previousViewRect = new Rect();
		int totalOffset = listView.initialOffset;
		for (int i = 0; i < childCount; i++) {
			View child = listView.getChildAt(i);
			
			ListItemTag tag = (ListItemTag)child.getTag();
			
			if (tag != null) {			
			
				Rect currentViewRect = listView.createChildRect(child);
	
				leftOffset = listView.orientation == Orientation.Horizontal ? totalOffset : 0;
	
				if (listView.orientation == Orientation.Horizontal && currentViewRect.height() < previousViewRect.height()) {
					currentViewRect.bottom += previousViewRect.height() - currentViewRect.height();
				}
	
				currentViewRect.offsetTo(
						leftOffset,
						listView.orientation == Orientation.Horizontal ? (!tag.sectionHeader ? listView.headerView.getMeasuredHeight() : 0) : totalOffset);
	
				if (listView.orientation == Orientation.Horizontal && !tag.sectionHeader) {
					// Measure this ourselves rather than relying on layout to do it.
					child.measure(
							View.MeasureSpec.makeMeasureSpec(
									currentViewRect.width(),
									View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(
									currentViewRect.height(),
									View.MeasureSpec.EXACTLY));

				}
				
				UiHelper.layoutView(child, currentViewRect);
	
				totalOffset += listView.orientation == Orientation.Horizontal ? (!tag.sectionHeader ? (currentViewRect.width() + child.getPaddingRight()) : 0) : currentViewRect.height() + child.getPaddingBottom();
				previousViewRect = currentViewRect;
			}
		}
		
		// The count is read again after the loop. child is the last child and stands in as
		// lastView for sections whose last row is not recorded.
		childCount = listView.getChildCount();
		View child = listView.getChildAt(childCount-1);
		for (Enumeration it = sectionTable.value(); it.hasMoreElements();) {
			Dictionary2 dict = (Dictionary2)it.nextElement();
			
			View firstView = (View)dict.get("firstView");
			
			View lastView = (View)dict.get("lastView");
			
			View sectionView = (View)dict.get("sectionView");
			
			if (sectionView != null){
			
				ListItemTag tag = (ListItemTag)sectionView.getTag();
				
				Rect rectFirstView = null;
				if (firstView != null){
					rectFirstView = listView.createChildRect(firstView);
					rectFirstView.offset(firstView.getLeft(), firstView.getTop());
				}
	
				Rect rectLastView = null;
				if (lastView != null){
					rectLastView = listView.createChildRect(lastView);
					rectLastView.offset(lastView.getLeft(), lastView.getTop());
				} else if (child != null){
					rectLastView = listView.createChildRect(child);
					rectLastView.offset(child.getLeft(), child.getTop());
				}
				
				// When only one edge rect is known, both edges use it.
				if (rectFirstView == null)
					rectFirstView = rectLastView;
				
				if (rectLastView == null)
					rectLastView = rectFirstView;
				
	
				Rect rectSectionView;
				rectSectionView = listView.createChildRect(sectionView);
				// The header rect starts from its current laid-out position.
				rectSectionView.offsetTo(sectionView.getLeft(),sectionView.getTop());
							
				// Keep the section header pinned at the start edge while its section is visible,
				// following the section's first view and pushed out by its last view.
	
				if (listView.getOrientation() == MultipleOrientationListView.Orientation.Horizontal){
					// A horizontal header moves only when it sits at or past the left edge. While
					// the first view still reaches past x 0, the header goes to max(first.left,
					// 0). After that it follows the last view's right edge and is pushed out:
					// last.right 40 with width 100 gives left -60.
					if (rectSectionView.left <= 0){
						if (rectFirstView.right > 0){
							rectSectionView.offsetTo(Math.max(rectFirstView.left, 0), 0);
						} else {
							rectSectionView.offsetTo(Math.min(rectLastView.right - rectSectionView.width(), 0), 0);
						}
					}
				}else{
					// Vertically, while first.bottom minus the header height is positive, the
					// header top is max(first.top minus height, 0), so first.top 30 with height 50
					// gives 0. Otherwise the top is min(last.bottom minus height, 0), so
					// last.bottom 20 with height 50 gives -30.
					if (rectSectionView.top <= 0){
						if ((rectFirstView.bottom - rectSectionView.height()) > 0){
							rectSectionView.offsetTo(0, Math.max(rectFirstView.top - rectSectionView.height(), 0));
						}else{
							rectSectionView.offsetTo(0, Math.min(rectLastView.bottom - rectSectionView.height(), 0));
						}
					}			
				}
				
				// Lay this family member
				UiHelper.layoutView(sectionView, rectSectionView);
				
				// A new header view is requested with a null convertView and appended last so it
				// draws over the rows. It copies the tag and takes the pinned rect.
				View newHeaderChild = sectionedlistAdapter.getView(tag.index, null, listView);
				listView.addChildView(newHeaderChild, -1, tag.index);
				
				ListItemTag listItemTag2 = new ListItemTag(listView);
				listItemTag2.index = tag.index;
				listItemTag2.sectionHeader = tag.sectionHeader;
				listItemTag2.section = tag.section;				
	
				newHeaderChild.setTag(listItemTag2);
			
				UiHelper.layoutView(newHeaderChild, rectSectionView);
	
				// We saved the conceptual position but this item is overlapping an existing child
				// Mark this section header views for later remove (positions will be saved by listItemTag)
				recycledViews.add(newHeaderChild);
			
			}
			
			
		}
	}

}
