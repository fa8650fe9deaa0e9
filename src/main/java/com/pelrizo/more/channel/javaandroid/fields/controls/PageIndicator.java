/*
 * Draws page dots for a ViewPager and keeps them in step by registering itself as that pager's
 * page-change listener. onPageScrolled records the page and scroll fraction that onDraw uses to
 * place the filled circle. onPageScrollStateChanged records the drag state that onPageSelected
 * checks, and every callback is passed on to the optional outside listener. Until setViewPager is
 * called, or while the adapter is null or empty, nothing is drawn and the view measures to its
 * padding plus one pixel wide.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.BoolResourceIds;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DimenRes;

/**
 * A row of circles, one per page of a ViewPager, centred in the view. Each page gets a stroked
 * circle and the current page a filled one, which follows the scroll unless snap is set. Page
 * changes are passed on to the listener set with setOnPageChangeListener.
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private boolean snap;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private float pageOffset;
	private int scrollState;

	public PageIndicator(Context context) {
		super(context);
		// Resource defaults for radius, snap, colours and stroke width; the setters below override
		// them.
		radius = getResources().getDimension(DimenRes.default_circle_indicator_radius);
		snap = getResources().getBoolean(BoolResourceIds.default_circle_indicator_snap);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(ContextCompat.getColor(context, ColorIds.default_circle_indicator_fill_color));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(ContextCompat.getColor(context, ColorIds.default_circle_indicator_stroke_color));
		strokePaint.setStrokeWidth(getResources().getDimension(DimenRes.default_circle_indicator_stroke_width));
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		// Returning early for the same pager keeps this view from being added twice and getting
		// every callback twice.
		if (viewPager == pager) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		// The old pager's listener was removed above so it no longer moves these dots; pager must
		// not be null, since it is used directly here.
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int getPageCount() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// The adapter may have shrunk since the last callback; clamping keeps the filled circle on
		// the last dot.
		if (currentPage >= count) {
			currentPage = count - 1;
		}
		// Circle centres are three radii apart, so the gap between circles is one radius.
		float spacing = radius * 3;
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres the row of dots. For example, 3 pages, radius 10 and a 200 px content width with
		// no padding: spacing 30, row width 3*30-10 = 80, firstX = 100-40+10 = 70, so the centres
		// are 70, 100 and 130.
		float firstX = getPaddingLeft() + contentWidth / 2 - (count * spacing - radius) / 2 + radius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		// The stroke is inset by half its width so the outline's outer edge lands on radius,
		// matching the filled circle.
		float pageRadius = strokePaint.getStrokeWidth() > 0 ? radius - strokePaint.getStrokeWidth() / 2 : radius;
		for (int i = 0; i < count; i++) {
			if (strokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(firstX + i * spacing, y, pageRadius, strokePaint);
			}
		}
		// With snap off, page 1 at offset 0.5 puts the filled circle halfway between the second
		// and third dots.
		float current = snap ? currentPage : currentPage + pageOffset;
		canvas.drawCircle(firstX + current * spacing, y, radius, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Matches the row drawn in onDraw plus one pixel: 3 pages of radius 10 give 60 + 20 + 1 =
		// 81 px plus padding; resolveSize then applies the parent's limits.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While dragging, onPageScrolled already moves the circle; otherwise it jumps here.
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
