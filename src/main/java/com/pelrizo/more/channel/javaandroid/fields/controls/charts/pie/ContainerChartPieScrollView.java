/*
 * Lays out one pie chart view per series in a row or a column, and acts as its own list adapter,
 * with counts and views supplied by a PieDataSource. Each layout pass rebuilds the child list,
 * keeps the series whose frames overlap the visible window, and records them in visibleItems,
 * which getItemView reads later. Touches drive a press-then-release cycle: a press records the
 * slice under the finger, moving off that slice drops the press, and a release makes it the
 * selection and notifies the PieScrollListener. The data source must be set before layout or any
 * call that depends on the count.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart;
import com.pelrizo.more.channel.javaandroid.fields.controls.GridPosition;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

@SuppressLint({ "DrawAllocation", "ClickableViewAccessibility" })
public class ContainerChartPieScrollView extends AdapterView 
												implements AdapterView.OnItemSelectedListener, 
																		ListAdapter {

	/**
	 * Represents the scroll view orientation.
	 */
	public enum Orientation {
		
		/**
		 * Orientation: horizontal
		 */
		Horizontal(0),

		/**
		 * Orientation: vertical
		 */
		Vertical(2);
		
	    /**
	     * Fetching enum by value
	     * @return the matching orientation
	     */
		public static Orientation getByValue(int value)
	    {
	       Orientation res = null;

	        // Every constant is checked, so value 0 gives Horizontal, 2 gives Vertical, and any
	        // other value throws IllegalArgumentException.
	        for (Orientation v : Orientation.values()) {

	            if (v.value == value)
	                res = v;
	        }

	        if (res != null)
	            return res;
	        else
	            throw new IllegalArgumentException("There is no 'Orientation' enum with this value");
	    }
		
		public final int value;
		
		Orientation(int value) {
			this.value = value;
		}
		
	}

	// Receives the selection callbacks; it must be set before a release can select or deselect.
	protected PieScrollListener delegate;
	protected PieDataSource dataSource;
	protected Point contentOffset = new Point();
	// Maps each series index (an Integer key) to the PieChartView2 placed in the latest layout
	// pass.
	protected Dictionary2 visibleItems = new Hashtable();
	protected float scrollOffset;
	private Sequence reusableItems;
	// The slice under an active touch, with the slice index read back as its row and the series
	// index as its column; it is null when no press is in progress.
	protected GridPosition pressedItem;
	protected boolean layoutInvalid;
	protected GridPosition selectedItem;
	// -1 means setSelection has not chosen a position.
	int selectedPosition = -1;
	private Point contentSize;
	private ListAdapter mAdapter;
	
	private Orientation orientation;
	
	// Series are stacked along this axis. The private orientation field is read only by
	// getOrientation, so layout depends on renderMode alone.
	protected CtrlContainerChart.Orientation renderMode = CtrlContainerChart.Orientation.Horizontal;
	
	public ContainerChartPieScrollView(Context context) {
		super(context);
		 this.setOrientation(Orientation.Horizontal);
		 // The view is its own adapter, so getCount and getView come from the data source.
		 this.setAdapter(this);
	}
	
	private void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	// With a single series the square is centred on both axes. Otherwise it starts at offset along
	// the render axis and is centred across it; for example, bounds 300×100, size 100 and offset
	// 200 in horizontal mode give (200, 0, 300, 100).
	protected Rect computeItemRect(Rect bounds, float offset, float size ) {
		Rect res = new Rect();
		if (getCount() == 1) {
			UiHelper.createRectF(
				(float) Math.rint((bounds.width() - size) * 0.5), 
				(float) Math.rint((bounds.height() - size) * 0.5), 
				size, 
				size).round(res);
		} else {
			if (renderMode == CtrlContainerChart.Orientation.Horizontal) {
				UiHelper.createRectF(
					offset, 
					(float) Math.rint((bounds.height() - size) * 0.5), 
					size, 
					size).round(res);
			} else {
				UiHelper.createRectF(
					(float) Math.rint((bounds.width() - size) * 0.5), 
					offset, 
					size, 
					size).round(res);
			}
		}
		
		return res;
	}	

	// Each series gets a square whose side is the shorter side of bounds, placed at index × side.
	// An index at or past the count yields an empty rect.
	protected Rect computeItemRectAt(Rect bounds, int index) {
		Rect res;

		if (index < getCount()) {
			float size = Math.min(bounds.width(), bounds.height());
			
			res = computeItemRect(bounds, index * size, size);
			
		} else {
			 res = new Rect();
		}
		
		return res;
	}

	// Applies the same slice index to every series that has a view in the last layout; series
	// without a view are skipped.
	protected void setItemHighlighted(int item, boolean flag, boolean animated) {
		for (int i = 0; i < getCount(); ++i) {
			PieChartView2 view = getItemView(i);
			if (view != null) {
				view.applySliceSelection(flag, item, animated);
			}
		}
	}

	protected void selectItem(GridPosition item) {
		setItemHighlighted(item.getRow(), true, true);
		selectedItem = item;
		delegate.onSliceSelected(this, selectedItem);
	}

	protected boolean handlePress(MotionEvent ev) {
		boolean res = false;

		if (pressedItem == null) {
			// View-local coordinates locate the series, and raw screen coordinates then locate the
			// slice within that series' view.
			Point pos = new Point((int)ev.getX(), (int)ev.getY());
			
			int index = itemIndexAt(pos);
			
			if (index >= 0) {
				PieChartView2 container = getItemView(index);
				Rect r = new Rect();
				Point origin = new Point(); 
				container.getGlobalVisibleRect(r, origin);
				// The touch's screen point is shifted by the container's global visible origin
				// before the slice lookup.
				int item = container.getSliceIndexAt(new Point((int)ev.getRawX() - origin.x, (int)ev.getRawY() - origin.y));
				if (item >= 0) {
					// The slice index goes in first and is read back by getRow; the series index
					// goes in second and is read back by getColumn.
					pressedItem = new GridPosition(item, index);
					container.setSliceHighlighted(true, item);
					res = true;
				}
			}
		}
		
		return res;
	}

	protected void invalidateLayout() {
		layoutInvalid = true;
		requestLayout();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	protected void deselectItem(GridPosition item) {
		setItemHighlighted(item.getRow(), false, true);
		GridPosition deselectedItem = selectedItem;
		selectedItem = null;
		delegate.onSliceDeselected(this, deselectedItem);
	}

	// Converts the raw screen point to local coordinates using this view's global origin. If the
	// finger leaves the pressed series' frame or moves onto a different slice, the highlight is
	// cleared and the press is dropped, so the following release will not select.
	protected boolean handleMove(MotionEvent ev) {
		boolean res = false;
		
		if (pressedItem != null) {
			Point pos = new Point((int)ev.getRawX(), (int)ev.getRawY());
			Rect rect = new Rect();
			Point origin = new Point();
			getGlobalVisibleRect(rect, origin);
			boolean  outsideBounds;
			Rect r = computeItemRectAt(new Rect(0, 0, getWidth(), getHeight()), pressedItem.getColumn());
			if (!r.contains(pos.x - origin.x, pos.y - origin.y)) {
				outsideBounds = true;
			} else {
				PieChartView2 container = getItemView(pressedItem.getColumn());
				Rect cr = new Rect();
				Point contentsOrigin = new Point();
				container.getGlobalVisibleRect(cr, contentsOrigin);
				int item = container.getSliceIndexAt(new Point(pos.x - contentsOrigin.x, pos.y - contentsOrigin.y));
				outsideBounds = item < 0 ? true : item != pressedItem.getRow();
			}
			
			if (outsideBounds) {
				getItemView(pressedItem.getColumn()).setSliceHighlighted(false, pressedItem.getRow());
				pressedItem = null;
				res = true;
			}
		}
		
		return res;
	}

	protected int itemIndexAt(Point point) {
		int res = -1;
		Sequence items = itemsIntersecting(new Rect(point.x, point.y, point.x + 1, point.y + 1));
		if (items.count() > 0) {
			res = (int)(Integer) items.get(0);
		}
		
		return res;
	}

	// A release after a valid press clears any existing selection and then selects the pressed
	// slice. A tap that did not hit a slice clears the current selection. The event is only
	// consumed when one of these happens.
	protected boolean handleRelease(MotionEvent ev) {
		boolean res;
		
		if (pressedItem != null) {
			if (selectedItem != null) {
				// Deselecting first means the listener hears about the old slice before the new
				// one.
				deselectItem(selectedItem);
			}
			// The press highlight is removed for the pressed row in every series that has a view.
			for (int i = 0; i < getCount(); ++i) {
				PieChartView2 view = getItemView(i);
				if (view != null) {
					view.setSliceHighlighted(false, pressedItem.getRow());
				}
			}
			
			if ((selectedItem != null) && (selectedItem.getRow() == pressedItem.getRow())) {
				pressedItem = null;
				res = true;
			} else {
				selectItem(pressedItem);
				pressedItem = null;
				res = true;
			}
		} else if (selectedItem != null) {
			deselectItem(selectedItem);
			res = true;
		} else {
			res = false;
		}
		
		return res;
	}	

	// Clears the press highlight in each series that has a view and forgets the press without
	// changing the selection.
	protected boolean handleCancel(MotionEvent ev) {
		boolean res = false;
		
		if (pressedItem != null) {
			for (int i = 0; i < getCount(); ++i) {
				PieChartView2 view = getItemView(i);
				if (view != null) {
					view.setSliceHighlighted(false, pressedItem.getRow());
				}
			}
			pressedItem = null;
			res = true;
		}
		
		return res;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}
	
	public Point getContentSize() {
		return contentSize;
	}

	@Override
	public int getCount() {
		// Requires dataSource to be set; this count drives layout, hit testing and highlighting.
		return dataSource.getSeriesCount(this);
	}

	@Override
	public Object getItem(int position) {
		// Asks the data source on each call instead of reading visibleItems.
		return dataSource.getSeriesView(this, position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	public Orientation getOrientation() {
		return orientation ;
	}

	public Sequence getReusableItems() {
		return reusableItems ;
	}

	@Override
	public View getSelectedView() {
		View v = null;
		if (selectedPosition != -1) {
		  v = (View) getItem(selectedPosition);
		}
			
		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (View) getItem(position);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	// Collects the series whose frames overlap contentRect. For a 300×100 view with three 100 px
	// series, the point (150, 50) gives the rect 150–151: series 0 does not overlap, series 1
	// does, and series 2 starts at 200, which is past 151, so the loop stops with [1].
	protected Sequence itemsIntersecting(Rect contentRect) {
		Sequence res = new ArrayList();
		Rect contentBounds = new Rect(0, 0, this.getWidth(), this.getHeight());

		for (int i = 0; i < getCount(); ++i) {
			Rect itemRect = computeItemRectAt(contentBounds, i);

			if (Rect.intersects(contentRect, itemRect)) {
				res.add(i);
			} else if (itemRect.left > contentRect.right) {
				break;
			}
		}
		
		return res;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {}

	@Override
	protected void onLayout(boolean flag, int left, int top, int right, int bottom) {
		Rect frame = new Rect(left, top, right, bottom);

		// All children are detached and only the visible ones are re-added below.
		removeAllViewsInLayout();
		
		Rect contentRect = new Rect();
		
		// The visible window is the frame shifted by contentOffset along the render axis.
		if (renderMode == CtrlContainerChart.Orientation.Horizontal) {
			UiHelper.createRectF(
				contentOffset.x, 
				0.0f, 
				(float) frame.width(),  
				(float) frame.height()).round(contentRect);
		} else {
			UiHelper.createRectF(
				0, 
				contentOffset.y, 
				(float) frame.width(), 
				(float) frame.height()).round(contentRect);
		}

		// Views from the previous pass are reused by series index; only series missing from that
		// copy are built by the data source.
		Dictionary2 oldVisibleItems = new Hashtable(visibleItems);
		int count = getCount();
		visibleItems.clear();
		
		// total length of all items along the render direction
		float contentLength = 0.0f;
		
		for (Integer i = 0; i < count; ++i) {
			Rect itemRect = computeItemRectAt(frame, i);
			
			contentLength = renderMode == CtrlContainerChart.Orientation.Horizontal ? itemRect.width() + contentLength : 
				itemRect.height() + contentLength;

			PieChartView2 view = (oldVisibleItems.contains(i) ? (PieChartView2) oldVisibleItems.get(i) : dataSource.
					getSeriesView(this, i));
			
			// A zero-height frame is treated as not visible, even when it intersects.
			if (Rect.intersects(itemRect, contentRect) && itemRect.height() > 0) {
				
				if (view != null) {
					visibleItems.put(i, view);

					// The press and selection are applied again because the view may have just
					// been built.
					if (pressedItem != null) {
						view.setSliceHighlighted(true, pressedItem.getRow());
					}

					if (selectedItem != null) {
						view.selectSlice(true,selectedItem.getRow());
					}

					addViewInLayout(view, -1, this.generateDefaultLayoutParams());
					UiHelper.layoutView(view, itemRect);
				}
			} else {
				removeViewInLayout(view);
			}
			
			oldVisibleItems.remove(i);
		}
		
		// For three 100 px series in horizontal mode the content size becomes (300, 0).
		if (renderMode == CtrlContainerChart.Orientation.Horizontal) {
			setContentSize(new Point((int) contentLength, 0));
		} else {
			setContentSize(new Point(0, (int) contentLength));			
		}
	}	

	@Override
	public void onNothingSelected(AdapterView<?> parent) {		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{		          
		boolean res = false;

		
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			res = handlePress(ev);
			break;
		case MotionEvent.ACTION_UP:
			res = handleRelease(ev);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_OUTSIDE:
			res = handleMove(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			res = handleCancel(ev);
			break;
		}
		
		// The non-short-circuit `|` means super.onTouchEvent runs even when a handler already
		// consumed the event.
		return res | super.onTouchEvent(ev);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {		
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter((ListAdapter) adapter);
	}

	public void setAdapter(ListAdapter adapter) {
		this.mAdapter = adapter;
	}

	public void setChartScrollViewDataSource(PieDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setChartScrollViewDelegate(PieScrollListener delegate) {
		this.delegate = delegate;
	}
	
	public void setContentSize(Point contentSize) {
		this.contentSize = contentSize;
	}
	
	// Changing the axis marks the layout invalid and requests a new pass.
	protected void setRenderMode(CtrlContainerChart.Orientation renderMode) {
		this.renderMode = renderMode;
		invalidateLayout();
	}
	
	public void setReusableItems(Sequence reusableItems) {
		this.reusableItems = reusableItems;
	}

	@Override
	public void setSelection(int position) {
		this.selectedPosition = position;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
	
	// Returns null for any series that the last layout pass did not place.
	public PieChartView2 getItemView(int position) {
		return (PieChartView2) visibleItems.get(position);
	}
}
