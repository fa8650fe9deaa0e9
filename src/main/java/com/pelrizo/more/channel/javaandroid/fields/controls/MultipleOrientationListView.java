/*
 * Shows adapter items in a single row or column that scrolls by an integer pixel offset.
 * dispatchTouchEvent feeds touches to a GestureDetector, while onDown, onFling and smoothScrollTo
 * drive a ScrollerCompat. updateScroll turns the new offset into a clamped scrollOffset and passes
 * the signed difference from mCurrentPosition to a ListChildLayout (or SectionedListLayout) that
 * places the children. It then re-posts scrollRunnable every 10 ms while the scroller is still
 * running. initState resets the shared scroll state and rebuilds the per-view-type recycle queues;
 * setAdapter, setOrientation, reset and a bounds change all go through it.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.fields.legacy.MaxHeightTarget;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

@SuppressLint("DrawAllocation")
public class MultipleOrientationListView extends AdapterView
		implements MaxHeightTarget {

	/**
	 * Stored by setOnItemLongClickListener; this class never reads it.
	 */
	@SuppressWarnings("rawtypes")
	AdapterView.OnItemLongClickListener onItemLongClickListener;

	/**
	 * First section-header child added in horizontal sectioned mode. addChildView subtracts its
	 * measured height from every non-header item, so in that mode a header has to be added before
	 * any other item.
	 */
	View headerView;

	/**
	 * Receives configuration changes and, in onLayout, supplies maxHeight through getLayoutMode.
	 */
	private ConfigurationChangeListener layoutCallback;

	/**
	 * Raw touch coordinates recorded on ACTION_DOWN and compared on ACTION_MOVE to choose whether
	 * the parent may intercept the gesture.
	 */
	private int lastTouchX;

	private int lastTouchY;

	/**
	 * True only while onLayout runs, so a reset() triggered from inside layout does not call
	 * requestLayout again.
	 */
	private boolean inLayout;

	private AbsListView.OnScrollListener scrollListener;

	protected ListAdapter mAdapter;

	@SuppressLint("NewApi")
	public boolean recyclingEnabled = true;

	/**
	 * Views added through addListHeaderView; reset() re-adds them as children measured vertically.
	 */
	protected Sequence headerViews = new ArrayList();

	/**
	 * Adapter position whose child gets the selector in dispatchDraw; -1 means none.
	 */
	public int pressedPosition;

	/**
	 * initState sets this to -1. dispatchDraw finds the child for a position as position -
	 * (firstItemIndex + 1); with firstItemIndex 4, position 6 maps to child 1.
	 */
	int firstItemIndex = 0;

	int pendingOffset = 0;

	/**
	 * With paging on, horizontal children get an exact width of getWidth() / itemsPerPage, for
	 * example 900 / 3 = 300.
	 */
	private boolean pagingMode = false;

	private int itemsPerPage = 1;

	/**
	 * -1 means no limit; onMeasure applies it only when it is positive.
	 */
	private int maxHeight = -1;

	/**
	 * When true and maxHeight is set, a vertical list is sized to exactly maxHeight rather than
	 * capped at it.
	 */
	public boolean fillMaxHeight;

	/**
	 * Upper bound for scrollOffset. It starts at Integer.MAX_VALUE, so updateScroll widens it to
	 * long before adding the overfling margin, which keeps the sum from wrapping.
	 */
	int contentLength = Integer.MAX_VALUE;

	int initialOffset = 0;

	/**
	 * One Queue of spare views per adapter view type, indexed by the type number; rebuilt by
	 * initState.
	 */
	List recycledViews = new java.util.ArrayList();

	/**
	 * Set when updateScroll sees bounds that differ from lastContentRect; forces a full rebuild of
	 * the children.
	 */
	boolean needsRelayout = false;

	Orientation orientation = Orientation.Horizontal;

	private boolean selectorVisible = true;

	/**
	 * Read along the current axis by getPreviousContentOffset (left or top) and
	 * getNextContentOffset (right or bottom).
	 */
	private Rect contentOffset = new Rect();

	private ListChildLayout layoutHelper;

	/**
	 * Scroll offset that the children were last laid out for; updateScroll compares it with
	 * scrollOffset to find how far to move them.
	 */
	int mCurrentPosition;

	/**
	 * Requested scroll offset along the axis. It is clamped in updateScroll and may go up to the
	 * overfling distance beyond 0 or contentLength.
	 */
	int scrollOffset;

	private ScrollerCompat scroller;

	private GestureDetector gestureDetector;

	/**
	 * Registered on the current adapter in setAdapter and unregistered from the previous one.
	 */
	protected DataSetObserver dataSetObserver = new ListDataObserver(this);

	OnItemSelectedListener onItemSelectedListener;

	OnItemClickListener onItemClickListener;

	/**
	 * -1, the AdapterView INVALID_POSITION value, until setSelection stores a position.
	 */
	private int selectedPosition = -1;

	/**
	 * Bounds passed to the previous updateScroll call; a mismatch triggers a rebuild.
	 */
	protected Rect lastContentRect = new Rect();

	protected boolean layoutPending = false;

	/**
	 * Extra offset applied to bring a focused EditText into view. It is undone, and reset to zero,
	 * once the bounds are no longer inside the old ones.
	 */
	protected int accumulatedShift = 0;

	/**
	 * Posted with a 10 ms delay after each step while the scroller has not finished.
	 */
	Runnable scrollRunnable = new LayoutRunnable(this);

	protected Runnable deferredRunnable = new DisallowInterceptRunnable(this);

	/**
	 * Mirrors the last value a descendant passed to requestDisallowInterceptTouchEvent. While
	 * true, dispatchTouchEvent skips the gesture detector and reports the event as consumed.
	 */
	private boolean interceptDisallowed = false;

	private GestureDetector.OnGestureListener gestureListener = new ListGestureListener(
			this);

	protected ShapeDrawable selectorDrawable;

	/**
	 * Builds a rectangular selector in the pressed-item colour. It clears the will-not-draw flag,
	 * which a ViewGroup sets by default, before initState sets up the scroller and gesture
	 * detector.
	 */
	public MultipleOrientationListView(Context context,
			ConfigurationChangeListener layoutCallback) {
		super(context);
		selectorDrawable = new PaintDrawable(context.getResources().getColor(
				ColorIds.list_item_pressed));
		selectorDrawable.setShape(new RectShape());
		setWillNotDraw(false);
		initState();
		this.layoutCallback = layoutCallback;
	}

	/**
	 * Restores all scroll state to its start: offsets at 0, no content limit, and a new scroller
	 * and gesture detector. The new recycle list drops any views queued earlier. With an adapter
	 * it gets one empty queue per view type, and a SectionedListAdapter switches to the sectioned
	 * layout helper. The vertical scrollbar is enabled only for vertical orientation.
	 */
	private synchronized void initState() {
		pressedPosition = -1;
		firstItemIndex = -1;
		pendingOffset = 0;
		initialOffset = getPreviousContentOffset();
		mCurrentPosition = 0;
		scrollOffset = 0;
		contentLength = Integer.MAX_VALUE;
		scroller = new ScrollerCompat(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		recycledViews.clear();
		recycledViews = new java.util.ArrayList();
		layoutHelper = new ListChildLayout(this);
		if (mAdapter != null) {
			int count = mAdapter.getViewTypeCount();
			for (int i = 0; i < count; i++)
				recycledViews.add(new LinkedList<View>());
			if (mAdapter instanceof SectionedListAdapter)
				layoutHelper = new SectionedListLayout(this);
		}
		setVerticalScrollBarEnabled(this.orientation.equals(Orientation.Vertical));
	}

	/**
	 * Header/footer and ignored view types are never pooled. A type number at or above the number
	 * of queues is dropped as well.
	 */
	@SuppressWarnings("unchecked")
	void recycleView(int itemIndex, View child) {
		int type = mAdapter.getItemViewType(itemIndex);

		if (type != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
				&& type != AdapterView.ITEM_VIEW_TYPE_IGNORE)
			if ((type < recycledViews.size()))
				((Queue) recycledViews.get(type)).offer(child);
	}

	/**
	 * 1 for a sectioned adapter and 0 otherwise.
	 */
	private int getFirstViewIndex() {
		return mAdapter instanceof SectionedListAdapter ? 1 : 0;
	}

	/**
	 * These three helpers pick the left/right or top/bottom value that matches the orientation, so
	 * the layout code can work along a single axis.
	 */
	final int getPreviousContentOffset() {
		return orientation == Orientation.Horizontal ? contentOffset.left
				: contentOffset.top;
	}

	final int getEndEdge(View child) {
		return orientation == Orientation.Horizontal ? child.getRight()
				: child.getBottom();
	}

	final int getStartEdge(View child) {
		return orientation == Orientation.Horizontal ? child.getLeft() : child
				.getTop();
	}

	/**
	 * Adds a child without requesting layout and measures it. origIndex is the child slot; index
	 * is the adapter position used only to test for section headers. Children that have no layout
	 * params get defaults that depend on orientation and on whether they are a section header.
	 */
	protected void addChildView(View child, int origIndex, int index) {
		ViewGroup.LayoutParams params = child.getLayoutParams();

		int heightMode = MeasureSpec.EXACTLY;
		int height = getHeight();

		if (params == null) {
			if (orientation == Orientation.Horizontal) {
				if (mAdapter instanceof SectionedListAdapter) {
					if (((SectionedListAdapter) mAdapter).isSectionHeader(index)) {
						if (headerView == null)
							headerView = child;
						params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						heightMode = MeasureSpec.UNSPECIFIED;
					} else {
						// An item below the section header gets the remaining height exactly; for
						// a view 500 high with an 80 high header that is 420.
						height -= headerView.getMeasuredHeight();
						params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, height);
						heightMode = MeasureSpec.EXACTLY;
					}
				} else
					params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
			} else
				params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Any earlier height is replaced by the params value; in horizontal mode MATCH_PARENT
		// becomes the view's own height.
		height = params.height;
		if (orientation == Orientation.Horizontal
				&& height == ViewGroup.LayoutParams.MATCH_PARENT)
			height = getHeight();

		addViewInLayout(child, origIndex, params, true);
		// Horizontal children fill a page share exactly in paging mode, or take up to the full
		// width otherwise. Vertical children with a fixed pixel height are measured exactly;
		// MATCH_PARENT or WRAP_CONTENT leave the height unspecified, so the child takes its
		// natural height.
		if (orientation == Orientation.Horizontal) {
			if (isPagingMode())
				child.measure(MeasureSpec.makeMeasureSpec(getWidth()
						/ getItemsPerPage(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, heightMode));
			else
				child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
						MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(height, heightMode));
		} else if (height != ViewGroup.LayoutParams.MATCH_PARENT
				&& height != ViewGroup.LayoutParams.WRAP_CONTENT)
			child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
		else
			child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(),
					MeasureSpec.UNSPECIFIED));
	}

	public boolean isPagingMode() {
		return pagingMode;
	}

	/**
	 * True when the adapter has items but no child has been added yet.
	 */
	protected boolean needsInitialChildren() {
		return getAdapter() != null && getAdapter().getCount() > 0
				&& getChildCount() == 0;
	}

	public void addHeaderView(View v) {

	}

	/**
	 * Scrollbar units are 100 per visible child, less the parts clipped at each end. Three
	 * children 200 wide at left -50 in a 500-wide view give 300 - 25 - 25 = 250.
	 */
	@Override
	protected int computeHorizontalScrollExtent() {
		if (this.orientation.equals(Orientation.Vertical)) {
			return 0;
		} else {
			final int count = getChildCount();
			if (count > 0) {
				int extent = count * 100;

				View view = getChildAt(0);
				final int left = view.getLeft();
				int width = view.getWidth();
				if (width > 0) {
					extent += (left * 100) / width;
				}

				view = getChildAt(count - 1);
				final int right = view.getRight();
				width = view.getWidth();
				if (width > 0) {
					extent -= ((right - getWidth()) * 100) / width;
				}
				return extent;
			}
			return 0;
		}
	}

	/**
	 * First position times 100, plus the clipped share of the first child, plus the adapter count
	 * scaled by mCurrentPosition over the width. With position 0, left -50, width 200, 10 items
	 * and offset 100 in a 500 view, that is 25 + 200 = 225; negative results become 0.
	 */
	@Override
	protected int computeHorizontalScrollOffset() {
		if (!this.orientation.equals(Orientation.Vertical)) {
			final int firstPosition = getFirstVisiblePosition();
			final int childCount = getChildCount();
			final int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();

			if (firstPosition >= 0 && childCount > 0) {
				final View view = getChildAt(0);
				final int left = view.getLeft();
				int width = view.getWidth();
				if (width > 0) {
					int x = ((firstPosition * 100) - ((left * 100) / width))
							+ (int) ((adapterCount * (mCurrentPosition / ((float) getWidth()))) * 100);
					return Math.max(x, 0);
				}
			}
		}
		return 0;
	}

	/**
	 * 100 units per adapter item, plus the same offset term as the scroll offset; 10 items at
	 * offset 100 in a 500 view give 1000 + 200 = 1200.
	 */
	@Override
	protected int computeHorizontalScrollRange() {
		if (!this.orientation.equals(Orientation.Vertical)) {
			final int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
			int range = Math.max(adapterCount * 100, 0);
			if (this.mCurrentPosition != 0) {
				range += Math.abs((int) (adapterCount
						* (mCurrentPosition / (float) getWidth()) * 100));
			}
			return range;
		}
		return 0;
	}

	/**
	 * Vertical counterpart of the extent above, using tops, bottoms and heights.
	 */
	@Override
	protected int computeVerticalScrollExtent() {
		if (this.orientation.equals(Orientation.Horizontal)) {
			return 0;
		} else {
			final int count = getChildCount();
			if (count > 0) {
				int extent = count * 100;

				View view = getChildAt(0);
				final int top = view.getTop();
				int height = view.getHeight();
				if (height > 0) {
					extent += (top * 100) / height;
				}

				view = getChildAt(count - 1);
				final int bottom = view.getBottom();
				height = view.getHeight();
				if (height > 0) {
					extent -= ((bottom - getHeight()) * 100) / height;
				}
				return extent;
			}
			return 0;
		}
	}

	/**
	 * Vertical counterpart of the offset above; it also returns 0 in horizontal mode.
	 */
	@Override
	protected int computeVerticalScrollOffset() {
		if (!this.orientation.equals(Orientation.Horizontal)) {
			final int firstPosition = getFirstVisiblePosition();
			final int childCount = getChildCount();
			final int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();

			if (firstPosition >= 0 && childCount > 0) {
				final View view = getChildAt(0);
				final int top = view.getTop();
				int height = view.getHeight();
				if (height > 0) {
					int x = ((firstPosition * 100) - ((top * 100) / height))
							+ (int) ((adapterCount * (mCurrentPosition / ((float) getHeight()))) * 100);
					return Math.max(x, 0);
				}
			}
		}
		return 0;
	}

	/**
	 * Vertical counterpart of the range above, scaled by the view height.
	 */
	@Override
	protected int computeVerticalScrollRange() {
		if (!this.orientation.equals(Orientation.Horizontal)) {
			final int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
			int range = Math.max(adapterCount * 100, 0);
			if (this.mCurrentPosition != 0) {
				range += Math.abs((int) (adapterCount
						* (mCurrentPosition / (float) getHeight()) * 100));
			}
			return range;
		}
		return 0;
	}

	/**
	 * Measured size along the axis. A section header in horizontal mode reports 0, so it adds no
	 * width to anything that sums these sizes.
	 */
	protected int getChildSizeAt(View child, int index) {
		int childSize = orientation == Orientation.Horizontal ? child
				.getMeasuredWidth() : child.getMeasuredHeight();

		if (mAdapter instanceof SectionedListAdapter)
			if (((SectionedListAdapter) mAdapter).isSectionHeader(index))
				if (orientation == Orientation.Horizontal)
					childSize = 0;

		return childSize;
	}

	/**
	 * During a scroll animation a child with a drawing cache is first painted from that bitmap, or
	 * otherwise drawn directly. Every child is then drawn normally, and the selector is painted on
	 * top last.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		long drawingTime = getDrawingTime();

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);

			if (!scroller.isFinished()) {
				Bitmap cache = child.getDrawingCache();
				if (cache != null) {
					canvas.drawBitmap(cache, child.getLeft(), child.getTop(),
							null);
				} else {
					drawChild(canvas, child, drawingTime);
				}
			}

			drawChild(canvas, child, drawingTime);
		}

		// The selector appears only when it is visible, a position is pressed (not -1) and the
		// adapter reports that position as enabled.
		if (selectorVisible && pressedPosition != ITEM_VIEW_TYPE_IGNORE
				&& mAdapter.isEnabled(pressedPosition)) {
			if (pressedPosition > firstItemIndex) {
				View selectedItem = getChildAt(pressedPosition
						- (firstItemIndex + 1));
				if (selectedItem != null) {
					selectorDrawable.setBounds(new Rect(selectedItem.getLeft(),
							selectedItem.getTop(), selectedItem.getRight(),
							selectedItem.getBottom()));
					selectorDrawable.draw(canvas);
				}
			}
		}
	}

	/**
	 * Children get the event first through super. The non-short-circuit | makes sure the gesture
	 * detector still sees every event even when a child consumed it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean eventConsumed = true;
		boolean superConsumed = super.dispatchTouchEvent(event);

		if (!interceptDisallowed) {
			awakenScrollBars(200);
			eventConsumed = superConsumed | gestureDetector.onTouchEvent(event);
			if (getParent() != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastTouchX = (int) event.getRawX();
					lastTouchY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// vDist holds the horizontal movement and hDist the vertical one. A horizontal
					// list blocks parent interception on mostly-horizontal drags and allows it on
					// mostly-vertical ones; a vertical list does the reverse. Equal distances
					// leave the setting unchanged.
					int vDist = Math.abs((int) event.getRawX() - lastTouchX);
					int hDist = Math.abs((int) event.getRawY() - lastTouchY);
					if (orientation == Orientation.Horizontal) {
						if (hDist > vDist)
							getParent().requestDisallowInterceptTouchEvent(
									false);
						else if (vDist > hDist)
							getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						if (hDist > vDist)
							getParent().requestDisallowInterceptTouchEvent(true);
						else if (vDist > hDist)
							getParent().requestDisallowInterceptTouchEvent(
									false);
					}
					break;
				// Lifting the finger always lets the parent intercept again. These calls go to the
				// parent, so interceptDisallowed here stays as it was.
				case MotionEvent.ACTION_UP:
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
			}
		}

		return eventConsumed;
	}

	public void setSelectorVisible(boolean v) {
		selectorVisible = v;
	}

	/**
	 * @return the mAdapter
	 */
	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Full strength while items remain beyond the last visible child;
	 * otherwise proportional to how far the last child extends past the
	 * bottom padding.
	 */
	@Override
	protected float getBottomFadingEdgeStrength() {
		// For example, a last child with bottom 520 in a 500-high view, no padding and a 40 px
		// fade length gives a strength of 0.5.
		final int count = this.getChildCount();
		final int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
		final float fadeEdge = super.getBottomFadingEdgeStrength();

		if (count == 0)
			return fadeEdge;
		else if (this.getFirstVisiblePosition() + count - 1 < adapterCount - 1)
			return 1.0f;
		else {
			final int lastViewBottom = this.getChildAt(count - 1).getBottom();
			final int biggestHeight = getHeight();

			final float result = (lastViewBottom - biggestHeight + getPaddingBottom())
					/ (float) getVerticalFadingEdgeLength();
			return lastViewBottom > biggestHeight - getPaddingBottom() ? result
					: fadeEdge;

		}
	}

	/**
	 * Returns the number of header views in this list.
	 */
	public int getHeaderViewsCount() {
		return headerViews.count();
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	/**
	 * Full strength when the first item is scrolled out; otherwise
	 * proportional to how far the first child starts before the left padding.
	 */
	@Override
	protected float getLeftFadingEdgeStrength() {
		// A first child at left -20 with no padding and a 40 px fade gives 0.5.
		int count = this.getChildCount();
		final float fadeEdge = super.getLeftFadingEdgeStrength();

		if (count == 0)
			return fadeEdge;
		else if (this.getFirstVisiblePosition() > 0)
			return 1.0f;
		else {
			final int firstViewLeft = this.getChildAt(0).getLeft();
			final float currentGap = this.getHorizontalFadingEdgeLength();

			final float result = -((firstViewLeft - getPaddingLeft()) / currentGap);
			return firstViewLeft < getPaddingLeft() ? result : fadeEdge;

		}
	}

	public Sequence getListHeaderViews() {
		return headerViews;
	}

	public int getListHeadersCount() {
		return headerViews.count();
	}

	@Override
	public int getMaxHeight() {
		return maxHeight;
	}

	protected int getNextContentOffset() {
		return orientation == Orientation.Horizontal ? contentOffset.right
				: contentOffset.bottom;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	/**
	 * Full strength while items remain beyond the last visible child;
	 * otherwise proportional to how far the last child extends past the
	 * right padding.
	 */
	@Override
	protected float getRightFadingEdgeStrength() {
		int count = this.getChildCount();
		int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
		final float fadeEdge = super.getRightFadingEdgeStrength();

		if (count == 0)
			return fadeEdge;
		else if (this.getFirstVisiblePosition() + count - 1 < adapterCount - 1)
			return 1.0f;
		else {
			final int lastViewRight = this.getChildAt(count - 1).getRight();
			final int biggestWidth = this.getWidth();

			final float result = (lastViewRight - biggestWidth + getPaddingRight())
					/ (float) getHorizontalFadingEdgeLength();
			return lastViewRight > biggestWidth - getPaddingRight() ? result
					: fadeEdge;
		}
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	/**
	 * Asks the adapter for a new view with no convertView instead of returning the on-screen
	 * child.
	 */
	@Override
	public View getSelectedView() {
		return selectedPosition == INVALID_POSITION
				|| mAdapter == null ? null : mAdapter.getView(selectedPosition,
				null, this);
	}

	/**
	 * Full strength when the first item is scrolled out; otherwise
	 * proportional to how far the first child starts above the top padding.
	 */
	@Override
	protected float getTopFadingEdgeStrength() {
		int count = this.getChildCount();
		final float fadeEdge = super.getTopFadingEdgeStrength();

		if (count == 0)
			return fadeEdge;
		else if (this.getFirstVisiblePosition() > 0)
			return 1.0f;
		else {
			final int firstViewTop = this.getChildAt(0).getTop();
			final float currentGap = this.getVerticalFadingEdgeLength();

			final float result = -((firstViewTop - getPaddingTop()) / currentGap);
			return firstViewTop < getPaddingTop() ? result : fadeEdge;

		}
	}

	protected int getViewBorder() {
		return orientation == Orientation.Horizontal ? getWidth() : getHeight();
	}

	public void setContentOffsetBounds(int left, int top, int right, int bottom) {
		this.setContentOffset(new Rect(left, top, right, bottom));
	}

	/**
	 * Central layout step, called from onLayout with the view's own bounds. A bounds change first
	 * rebuilds the state, then the offset is clamped to the content, the children are shifted,
	 * listeners are told, and the next animation step is scheduled if needed.
	 */
	protected void updateScroll(int l, int t, int r, int b) {
		if (mAdapter != null) {
			if (!lastContentRect.equals(new Rect(l, t, r, b)))
				needsRelayout = true;

			// Overfling margin is a quarter of the size along the axis, for example 200 for an 800
			// px wide list.
			scroller.setOverflingDistance(getViewBorder() / 4);

			// Casts the context to Activity, so the view must be created with an Activity context.
			View focused = ((Activity) this.getContext()).getCurrentFocus();
			if (needsRelayout) {
				int offset = mCurrentPosition;
				Rect offsetHelper = new Rect();
				// offsetHelper is empty, so this branch runs only for a focused EditText with no
				// visible area on screen.
				if (focused instanceof EditText
						&& (!focused.getGlobalVisibleRect(new Rect()) || offsetHelper
								.height() > focused.getMeasuredHeight())) {
					int[] pos = new int[2];
					focused.getLocationInWindow(pos);

					Rect visibleArea = new Rect();
					getGlobalVisibleRect(visibleArea);

					Rect possibleDestination = new Rect(visibleArea.left,
							visibleArea.top, visibleArea.left
									+ lastContentRect.width(), visibleArea.top
									+ lastContentRect.height());
					// If the field's top lies inside the old-size rectangle at the view's screen
					// origin but its bottom is off the visible area, the list shifts by the
					// overhang. A field at 700 that is 60 high against a visible bottom of 720
					// adds 40.
					if (possibleDestination.contains(pos[0], pos[1])
							&& !visibleArea.contains(pos[0],
									pos[1] + focused.getMeasuredHeight())) {
						accumulatedShift += (pos[1] + focused
								.getMeasuredHeight()) - visibleArea.bottom;
						offset = accumulatedShift;
					}
				} else if (accumulatedShift != 0
						&& !lastContentRect.contains(new Rect(l, t, r, b))) {
					offset = accumulatedShift * -1;
					accumulatedShift = 0;
				}
				// initState puts mCurrentPosition back to 0 and the children are removed, so the
				// change computed below is 0 - offset and the layout helper rebuilds from scratch.
				initState();
				interceptDisallowed = false;
				removeAllViewsInLayout();
				scrollOffset = offset;
				needsRelayout = false;
			}

			lastContentRect = new Rect(l, t, r, b);

			// While an animation runs, the scroller's current coordinate on the list's axis
			// replaces the requested offset.
			if (scroller.computeScrollOffset()) {
				scrollOffset = orientation == Orientation.Horizontal ? scroller
						.getCurrX() : scroller.getCurrY();
			}

			// Hard clamp: past the overfling margin (or past 0 without an OverScroller) the offset
			// is pinned and the animation stopped. With a margin of 200, -250 becomes -200.
			if (scrollOffset <= (scroller.usesOverScroller() ? -scroller
					.getOverflingDistance() : 0)) {
				scrollOffset = (scroller.usesOverScroller() ? -scroller
						.getOverflingDistance() : 0);
				scroller.forceFinished(true);
			}

			if (scrollOffset >= (long) contentLength
					+ (scroller.usesOverScroller() ? scroller
							.getOverflingDistance() : 0)) {
				scrollOffset = contentLength
						+ (scroller.usesOverScroller() ? scroller
								.getOverflingDistance() : 0);
				scroller.forceFinished(true);
			}

			// Within the margin past an end, an OverScroller is told about the edge; without one,
			// the offset is pinned exactly to the end.
			if (scrollOffset >= contentLength) {
				if (scroller.usesOverScroller()) {
					if (orientation == Orientation.Horizontal)
						scroller.notifyHorizontalEdge(contentLength);
					else
						scroller.notifyVerticalEdge(contentLength);
				} else
					scrollOffset = contentLength;
			}
			if (scrollOffset <= 0) {
				if (scroller.usesOverScroller()) {
					if (orientation == Orientation.Horizontal)
						scroller.notifyHorizontalEdge(0);
					else
						scroller.notifyVerticalEdge(0);
				} else
					scrollOffset = 0;
			}

			// Signed movement for the layout helper: scrolling forward from 300 to 340 passes -40.
			int change = mCurrentPosition - scrollOffset;

			layoutHelper.layoutChildren(change);

			if (scrollListener != null)
				scrollListener.onScroll(null, getFirstVisiblePosition(),
						getChildCount(), mAdapter.getCount());

			// Focus is handed back to the view that held it before the children were laid out.
			if (focused != null)
				focused.requestFocus();

			mCurrentPosition = scrollOffset;

			// removeCallbacks first keeps at most one pending step queued.
			if (!scroller.isFinished()) {
				removeCallbacks(scrollRunnable);
				postDelayed(scrollRunnable, 10);
			}
		}
	}

	/**
	 * Animates from the current offset along the active axis; going from 100 to 400 starts a 300
	 * px scroll.
	 */
	public synchronized void smoothScrollTo(int pos) {
		if (orientation == Orientation.Horizontal)
			scroller.startScroll(scrollOffset, 0, pos - scrollOffset, 0);
		else
			scroller.startScroll(0, scrollOffset, 0, pos - scrollOffset);

		removeCallbacks(scrollRunnable);
		postDelayed(scrollRunnable, 10);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		if (layoutCallback != null)
			layoutCallback.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A touch down stops any running fling or smooth scroll.
	 */
	protected boolean onDown(MotionEvent e) {
		scroller.forceFinished(true);
		return true;
	}

	/**
	 * Velocity is negated because a leftward or upward swipe moves forward through the content.
	 * The fling is bounded to 0..contentLength on the active axis.
	 */
	protected boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		synchronized (this) {
			if (orientation == Orientation.Horizontal)
				scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0,
						contentLength, 0, 0);
			else
				scroller.fling(0, scrollOffset, 0, (int) -velocityY, 0, 0, 0,
						contentLength);
		}

		removeCallbacks(scrollRunnable);
		postDelayed(scrollRunnable, 10);

		return true;
	}

	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r,
			int b) {
		inLayout = true;
		super.onLayout(changed, l, t, r, b);

		if (changed) {
			if (layoutCallback != null) {
				maxHeight = layoutCallback.getLayoutMode();
			}
			updateScroll(0, 0,getMeasuredWidth(),getMeasuredHeight());
		}
		inLayout = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (getOrientation() == Orientation.Horizontal
				|| lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			int h = getDefaultSize(getSuggestedMinimumHeight(),
					heightMeasureSpec);
			if (mAdapter != null && mAdapter.getCount() > 0) {
				View item = mAdapter.getView(0, null, this);
				item.measure(0, 0);
				h = item.getMeasuredHeight() * mAdapter.getCount();
			}
			if (maxHeight > 0)
				if (!fillMaxHeight)
					h = Math.min(maxHeight, h);
				else
					h = maxHeight;
			lp.height = h;
			setMeasuredDimension(w, h);
			setBottom(h + getTop());
		}

	}

	@Override
	public void removeView(View child) {
		super.removeViewInLayout(child);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean v) {
		super.requestDisallowInterceptTouchEvent(v);
		interceptDisallowed = v;
	}

	/**
	 * Each header is inserted at slot 0 with index -1, so headers end up in reverse order: A, B
	 * become B, A. Orientation is forced to vertical while adding, which skips the section-header
	 * branch, and is restored afterwards.
	 */
	public synchronized void reset() {
		initState();
		removeAllViewsInLayout();
		Orientation orig = orientation;
		for (int i = 0; i < headerViews.count(); i++) {
			orientation = Orientation.Vertical;
			addChildView((View) headerViews.get(i), 0, -1);
		}
		orientation = orig;
		if (!inLayout)
			requestLayout();
	}

	@Override
	public void setAdapter(Adapter adapter) {
	    setAdapter( (ListAdapter) adapter);
	}
	
	/**
	 * mAdapter is assigned before reset() so that initState builds recycle queues and picks a
	 * layout helper for the new adapter.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(dataSetObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(dataSetObserver);
		reset();
	}

	/**
	 * Stores the given Rect itself; initState reads its start edge as the initial offset.
	 */
	public void setContentOffset(Rect v) {
		this.contentOffset = v;
	}

	public void setDividerHeight(int height) {

	}

	public void setInPagingMode(boolean value) {
		pagingMode = value;
	}

	/**
	 * Must be positive while paging is on, because addChildView divides the width by it.
	 */
	public void setItemsPerPage(int mItemsPerPage) {
		this.itemsPerPage = mItemsPerPage;
	}

	@Override
	public void setMaxHeight(int value) {
		maxHeight = value;
		requestLayout();
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener v) {
		onItemSelectedListener = v;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener v) {
		scrollListener = v;
	}

	/**
	 * Resets scroll state and scrollbar settings for the new axis; children already added are not
	 * removed here.
	 */
	public void setOrientation(Orientation v) {
		orientation = v;
		initState();
	}

	@Override
	public void setSelection(int position) {
		selectedPosition = position;
	}

	public void addListHeaderView(View v) {
		headerViews.add(v);
	}

	/**
	 * Returns a rect of the view's measured size.
	 */
	protected Rect createChildRect(View target) {
		Rect childRect = new Rect();
		UiHelper
				.createRectFromSize(target.getMeasuredWidth(),
						target.getMeasuredHeight()).round(childRect);
		return childRect;
	}

	/**
	 * Numeric codes are 0 and 2. getByValue searches them in turn and throws
	 * IllegalArgumentException for any other value, such as 1.
	 */
	public enum Orientation {
		Horizontal(0),
		Vertical(2);
		public final int value;

	    Orientation(int value) { this.value = value; }

	    public static Orientation getByValue(int x) {
	        for (Orientation n:Orientation .values()) {
	            if (n.value == x) {
	                return n;
	            }
	        }
	        throw new IllegalArgumentException("There is no 'Orientation' enum with this value");
	    }
	}

}
