/*
 * Computes, caches and applies the layout of one page of field views for a FieldPager. The page's
 * grid data comes from the pager's pages list at layoutIndex. For each new bounds,
 * FieldPager.layoutFields fills frame tables, the bottom row is stretched, and the resulting page
 * dictionary is cached against the bounds rect. onMeasure and onLayout both drive
 * computeFieldLayout, and it must run first because onLayout reads currentFieldData.
 * updateRowViews then keeps the child list in step with the page's containers and row separators,
 * and layoutFieldContents places them using the cached frames.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.ButtonContainerMap;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.util.HashSet;

public class FieldGridLayout extends BaseViewGroup {

	/**
	 * The page dictionary in effect, taken from layoutCache, with the keys rows, columns,
	 * fieldByPosition, fieldViewContainers, separatorsByRow and the three frame tables.
	 */
	private Dictionary2 currentFieldData;
	
	final FieldPager owner; 
	
	/**
	 * Index into owner.pages of the page this view shows.
	 */
	protected int layoutIndex = -1;
	
	/**
	 * Bounds from the last onMeasure that ran a layout, and from the last onLayout that placed
	 * children; equal bounds skip the work.
	 */
	protected Rect lastMeasuredBounds = new Rect();
	protected Rect lastLayoutBounds = new Rect();
	
	/**
	 * key: rect representing the constraints of the containing view -> value: dictionary of field placements and positioning within a page grid
	 */
	private Dictionary2 layoutCache;
	
	public FieldGridLayout(FieldPager pager, Context context, int layoutIndex) {
		super(context);
		
		this.owner = pager;
		
		this.layoutIndex = layoutIndex;
		this.layoutCache = new Hashtable();
	}
	
	/**
	 * @param fieldViewContainers dictionary keyed by grid position whose values are the field container views
	 */
	protected void updateRowViews(Dictionary2 fieldViewContainers) {
		
		// The views that should remain children are the containers plus the start and end
		// separators of every row that has a field; the rest are removed.
		Sequence views = new ArrayList();
		Sequence children = new ArrayList(fieldViewContainers.value());
		Sequence keys = new ArrayList(fieldViewContainers.keys());
		
		// A row with several fields adds its separators once per field, so the same view can
		// appear more than once; the parent check below adds it only once.
		for (int i = 0; i < keys.count(); ++i) {
			Point k = (Point) keys.get(i);
			Dictionary2 rowSeparators = (Dictionary2) this.owner.separatorsByRow.get(k.y);
			if (rowSeparators != null) {
				if (rowSeparators.get("ROW_START") != null) {
					children.add((View) rowSeparators.get("ROW_START"));
				}
				if (rowSeparators.get("ROW_END") != null) {
					children.add((View) rowSeparators.get("ROW_END"));
				}
			}
		}
		
		// Removals are collected first and done afterwards, so that removing a child does not
		// shift the indexes being walked.
		for (int i = 0; i < this.getChildCount(); ++i) {
			if (children.contains(this.getChildAt(i)) == false) {
				views.add(this.getChildAt(i));
			}
		}
		
		for (int i = 0; i < views.count(); ++i) {
			removeView((View) views.get(i));
		}
		
		// A view still attached to another parent is detached first, so that it can be added here;
		// addViewInLayout with true avoids requesting another layout pass from inside layout.
		for (int i = 0; i < children.count(); ++i) {
			if ((((View) children.get(i)).getParent() != null) && (((View) children.get(i)).getParent().equals(this) == false)) {
				((ViewGroup) ((View) children.get(i)).getParent()).removeView((View) children.get(i));
			}
			if (((View) children.get(i)).getParent() == null) {
				this.addViewInLayout((View) children.get(i), -1, generateDefaultLayoutParams(), true);
			}
		}
	}
	
	/**
	 * Places each field's container box, its field view and its row separators at frames computed
	 * earlier, walking the grid row by row.
	 */
	protected void layoutFieldContents(int rowCount, int colCount, Dictionary2 fieldByPosition, Dictionary2 fieldViewContainers, Dictionary2 fieldContainerFrames, Dictionary2 fieldFrames,
			Dictionary2 fieldSeparatorFrames, Dictionary2 separatorsByRow) {
		HashSet didLayout = new HashSet();
		
		
		for (int r = 0; r < rowCount; ++r) {
			for (int c = 0; c < colCount; ++c) {

				if (fieldByPosition.contains(new Point(c, r))) {
					Point p = new Point(c, r);
					FieldControl fv = (FieldControl) fieldByPosition.get(p);
					// A field that covers several cells is found at each of them, so only its
					// first cell in row-major order lays it out.
					if (didLayout.contains(fv)) {
						continue;
					}
					
					ViewGroup fieldViewBox = (ViewGroup) fieldViewContainers.get(p);
					Rect rect = new Rect((Rect) fieldContainerFrames.get(fv));
					Rect frame = (Rect) fieldFrames.get(fv);
					
					// Container frames are stored relative to the field frame: a container at
					// (0,0,100,40) with a field frame at left 10 and top 20 is placed at
					// (10,20,110,60).
					rect.offset(frame.left, frame.top);

					UiHelper.layoutView(fieldViewBox, rect);
				
					UiHelper.layoutView(fv.getContainer(), frame);
					
					// Only fields with an entry in fieldSeparatorFrames place separators, using
					// the separators of the row at p.y.
					if (fieldSeparatorFrames.contains(fv)) {
						Dictionary2 rowSeparators = (Dictionary2) separatorsByRow.get(p.y);
						Dictionary2 separatorFrames = (Dictionary2) fieldSeparatorFrames.get(fv);
						if ((rowSeparators != null) && (separatorFrames != null)) {
							if (rowSeparators.get("ROW_START") != null) {
								UiHelper.layoutView((View) rowSeparators.get("ROW_START"), (Rect) separatorFrames.get("ROW_START"));
							}
							if (rowSeparators.get("ROW_END") != null) {
								UiHelper.layoutView((View) rowSeparators.get("ROW_END"), (Rect) separatorFrames.get("ROW_END"));
							}
						}
					}
					
					didLayout.add(fv);
				}
			}
		}
	}
	
	/**
	 * True only for an always-valid field in the top row whose top lies inside the bounds, when it
	 * is either a ButtonContainerMap on a one-row page or an editable ContainerGrid_legacy; the
	 * caller then extends it to the bottom of the bounds.
	 */
	protected boolean needsExtraSpace(FieldControl f, Point p, Rect placement, int rowCount, Rect bounds) {
		boolean needsExtra = false;
		if (f.isAlwaysValid() && FieldPager.isTopRow(p, rowCount) && (placement.top < bounds.height())) {
			if ((rowCount == 1) && (f instanceof ButtonContainerMap)) {
				needsExtra = true;
			} else if ((f instanceof ContainerGrid_legacy) && f.isEditable()) {
				needsExtra = true;
			}
		}
		
		return needsExtra;
	}
	
	/*
	 * Computes and caches the field, container and separator frames of this page for the given bounds.
	 */
	public void computeFieldLayout(Rect boundingRect) {

		// A layoutIndex equal to the page count points one past the last page, so there is nothing
		// to lay out.
		if (this.owner.pages.count() == this.layoutIndex) {
			return;
		}
		
		// On a cache miss the frames are computed and stored; on a hit the cached frames are
		// reused and only the field containers are measured again.
		this.currentFieldData = (Dictionary2) this.layoutCache.get(boundingRect);
		if (this.currentFieldData == null) {
		// duplicate grid to perform layout changes
		Dictionary2 pageData = new Hashtable((Dictionary2) this.owner.pages.get(layoutIndex));
		Dictionary2 fieldViewContainers = (Dictionary2) pageData.get("fieldViewContainers");
		int rowCount = (Integer) pageData.get("rows");
		int colCount = (Integer) pageData.get("columns");
		Dictionary2 fieldByPosition = (Dictionary2) pageData.get("fieldByPosition");
		Dictionary2 separatorsByRow = (Dictionary2) pageData.get("separatorsByRow");
		Dictionary2 fieldCountByRow = (Dictionary2) pageData.get("fieldCountByRow");
		
		Dictionary2 separatorFrames = new Hashtable();
		Dictionary2 containerFrames = new Hashtable(), fieldFrames = new Hashtable(); 
		
		
		
		// layout rows and columns for new frame
		FieldPager.layoutFields(boundingRect, rowCount, colCount, fieldByPosition, fieldViewContainers, fieldFrames, containerFrames, separatorsByRow, separatorFrames, fieldCountByRow);
		
		// Starts at the given height and grows to the lowest bottom edge among the bottom-row
		// containers.
		int computedHeight = boundingRect.height();
		// go only for the bottom row
		for (int c = 0; c < colCount; ++c) {
			if (fieldByPosition.contains(new Point(c, rowCount - 1))) {
				
				Point p = new Point(c, rowCount - 1);
				FieldControl f = (FieldControl) fieldByPosition.get(p);
				Rect boxFrame = (Rect) containerFrames.get(f);
				Rect fieldFrame = (Rect) fieldFrames.get(f);
				
				// For example, with bounds 400 high, a qualifying box gets a bottom of 400, and
				// its field frame gets the same bottom.
				if (needsExtraSpace(f, p, boxFrame, rowCount, boundingRect)) {
					boxFrame.bottom = boundingRect.height();
					fieldFrame.bottom = boxFrame.bottom;
				}
				
				// a single column or a single field in the row spans the whole width
				if ((colCount == 1) || (FieldPager.fieldsInRow(rowCount - 1, rowCount, colCount, fieldByPosition).count() == 1)) {
					boxFrame.right = boundingRect.width();
					fieldFrame.right = boxFrame.right;
				}
				
				computedHeight = Math.max(computedHeight, boxFrame.bottom);
			}
		}
		// in case a field container grows taller than the grid
		boundingRect.bottom = boundingRect.top + computedHeight;
		
		pageData.put("fieldContainerFrames", containerFrames);
		pageData.put("fieldSeparatorFrames", separatorFrames);
		pageData.put("fieldFrames", fieldFrames);
		
		// boundingRect has just had its bottom changed, so the cache key, and the caller's own
		// rect, carry the grown height; onMeasure then reports that height.
		this.layoutCache.put(boundingRect, new Hashtable(pageData));
		
		this.currentFieldData = (Dictionary2) this.layoutCache.get(boundingRect);
		
		} else {
			Dictionary2 fieldByPosition = (Dictionary2) this.currentFieldData.get("fieldByPosition");
			Dictionary2 fieldFrames =  (Dictionary2) this.currentFieldData.get("fieldFrames");
			
			// Without fieldByPosition there is nothing to measure or reattach.
			if (fieldByPosition == null) {
				return;
			}
			
			// Each field container is measured at exactly its cached frame size, so that its
			// children are measured before the layout pass.
			Sequence positions = new ArrayList(fieldByPosition.keys());
			for (int p = 0; p < positions.count(); ++p) {
				FieldControl f = (FieldControl) fieldByPosition.get(positions.get(p));
				Rect frame = (Rect) fieldFrames.get(f);

				if ((f.getContainer() != null) && (frame != null)) {
					f.getContainer().measure(MeasureSpec.makeMeasureSpec(frame.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.EXACTLY));
				}
			}
		}
		
		// Runs after both the cache-hit and the cache-miss paths, so the child list always matches
		// the page now in effect.
		if (this.currentFieldData.get("fieldViewContainers") != null) {
			this.updateRowViews((Dictionary2) this.currentFieldData.get("fieldViewContainers"));
		}
	}
	
	/**
	 * Children added by updateRowViews get match-parent params; their real position comes from
	 * UiHelper.layoutView.
	 */
	@Override
	public ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Rect bounds = new Rect(0, 0, r - l, b - t);
		// Bounds are in local coordinates (0,0,width,height); layout is redone only when the frame
		// changed to a size not already laid out.
		if (changed && (bounds.equals(this.lastLayoutBounds) == false)) {
			
			if (this.lastLayoutBounds != null) {
				this.computeFieldLayout(bounds);
			}
		
			Dictionary2 pageData = this.currentFieldData;
			
			int rowCount = (Integer) pageData.get("rows");
			int colCount = (Integer) pageData.get("columns");
			Dictionary2 fieldPositions = (Dictionary2) pageData.get("fieldByPosition");
			Dictionary2 fieldViewContainers = (Dictionary2) pageData.get("fieldViewContainers");
			Dictionary2 containerFrames = (Dictionary2) pageData.get("fieldContainerFrames");
			Dictionary2 separatorsByRow = (Dictionary2) pageData.get("separatorsByRow");
			Dictionary2 separatorFrames = (Dictionary2) pageData.get("fieldSeparatorFrames");
			Dictionary2 fieldFrames = (Dictionary2) pageData.get("fieldFrames");
			
			this.layoutFieldContents(rowCount, colCount, fieldPositions, fieldViewContainers, containerFrames, fieldFrames, separatorFrames, separatorsByRow);
			this.lastLayoutBounds = bounds;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		ViewGroup v = this.owner;
		
		// screen width in pixels, used to cap the measured width
		Resources resources=getResources();
		float screenDensityRatio=resources.getDisplayMetrics().density;
		// widthPixels is turned into dp and back into pixels, so this is the screen width, for
		// example 1080 px at density 2.625 gives 411.4 dp and then 1080 px again.
		int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,resources.getDisplayMetrics().widthPixels/screenDensityRatio,resources.getDisplayMetrics());
			
		int bottomPadding;
		
		// With more than one page, 50 dp at the bottom is left free of fields.
		if (this.owner.pages.count() > 1) {
			bottomPadding = UiHelper.dpToPxInt(50, this.getContext());
		} else {
			bottomPadding = 0;
		}
		
		// Width is the larger of the pager's measured width and the spec size, capped at screen
		// width; height is the larger of the pager's measured height and the spec size, minus the
		// padding. For example, a pager of 1200x1800 on a 1080 px screen with 2 pages at density 3
		// gives 1080 by 1650.
		Rect bounds = new Rect(0, 0, Math.min(width, Math.max(v.getMeasuredWidth(), MeasureSpec.getSize(widthMeasureSpec))), Math.max(v.getMeasuredHeight(), MeasureSpec.getSize(heightMeasureSpec)) - bottomPadding);
		if (bounds.equals(this.lastMeasuredBounds)) {
			this.setMeasuredDimension(bounds.width(), bounds.height());
		}
		else {
			// A zero width or height is reported as is, without a layout and without updating
			// lastMeasuredBounds, so the next non-zero measure still computes.
			if ((bounds.width() == 0) || (bounds.height() == 0)) {
				this.setMeasuredDimension(bounds.width(), bounds.height());
				return;
			}
			
			this.computeFieldLayout(bounds);
			this.lastMeasuredBounds = bounds;
			
			this.setMeasuredDimension(bounds.width(), bounds.height());
		}
	}
}
