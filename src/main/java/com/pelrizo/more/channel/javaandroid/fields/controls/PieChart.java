/*
 * Draws one pie per data series, each with a rotatable pointer arrow and a popup box that shows
 * the category and value under it, and lets a finger drag that pointer. setChartData computes
 * per-series totals, legend labels and starting pointer angles, and drawContent then draws the
 * legend and each pie, turning values into sweep angles against those totals. onTouchEvent finds
 * the pie under the finger, and handleTouch either stores a new pointer angle or, on a tap inside
 * the popup box recorded at the last draw, passes the selected category's key to the target chart
 * field. All angles use the Canvas arc convention: degrees measured clockwise from the positive x
 * axis.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;

@SuppressLint({ "ClickableViewAccessibility", "Recycle" })
public class PieChart extends ChartView {

	// Reset to true at the start of every touch event and cleared only when that event moved a
	// pointer; its negation is passed to requestDisallowInterceptTouchEvent.
	private boolean touchAllowed = true;
	// One container rectangle per series from computeBarRects, indexed by series; null while there
	// is no data, so onTouchEvent matches no pie.
	private RectF[] sliceBounds;
	// Radius of the first series' pie, set on each drawPie; it sets the pointer arrow's length and
	// places the popup box just above the pie.
	private float arrowOffset;
	// Current pointer angle per series in degrees, stored as Float; it starts at the middle of
	// slice 0 and handleTouch replaces it.
	private Sequence sliceAngles;
	// Per-series sum of values stored as Double; it is the denominator of toSliceAngle and
	// setChartData rebuilds it.
	private Sequence seriesTotals;
	private Sequence legendLabels;
	// Read as dp; the constructor converts it to pixels once.
	private int maxTouchBoxWidth = 450;
	// Last popup box rectangle drawn for each series, keyed by series index, so handleTouch can
	// detect a tap on the box.
	private Dictionary2 touchBoxBounds = new Hashtable();
	private Drawable touchBoxDrawable;
	// Both bitmaps load lazily on first draw and are recycled on detach; null or recycled means
	// they must be loaded again.
	private Bitmap arrowBitmap;
	private Bitmap fillPatternBitmap;
		
	public PieChart(Context context) {
		super(context);
		// Tablets show the series legend; on other devices the setting inherited from ChartView
		// stays as it is.
		if (DeviceUtils.isTablet(context))
			setHideSeriesLegend(false);
			
		maxTouchBoxWidth = dpToPx(maxTouchBoxWidth);
	}

	/*
	 * Calculates the angle of a touch around the pie centre, or -3600 when the touch is outside the pie
	 */
	private float getTouchAngle(RectF rectf, MotionEvent event) {
		// Calculate the angle of the touch
		double xDiff = Math.abs(rectf.centerX() - event.getX());
		double yDiff = Math.abs(rectf.centerY() - event.getY());
		// Angle from the horizontal, 0 to 90, rounded to whole degrees. A purely vertical offset
		// gives yDiff / 0 = infinity and so 90; a touch exactly on the centre gives NaN, which
		// Math.round turns into 0 and the top-left branch then makes 180.
		float angle = Math.round(Math.atan(yDiff / xDiff) * 180 / Math.PI);

		// Only touches within the pie get an angle
		if (Math.hypot(xDiff, yDiff) <= getPieRadius(rectf)) {
			// The quadrant branches map the 0-90 value onto 0-360 clockwise from 3 o'clock,
			// matching drawArc; bottom right needs no change. Example: 30 px right of and 30 px
			// above the centre gives 45, then 90 - 45 + 270 = 315.
			if (rectf.centerX() < event.getX() && rectf.centerY() >= event.getY()) {
				// top right
				angle = 90 - angle;
				angle += 270;
			} else if (rectf.centerX() >= event.getX() && rectf.centerY() >= event.getY()) {
				// top left
				angle += 180;
			} else if (rectf.centerX() >= event.getX() && rectf.centerY() < event.getY()) {
				// bottom left
				angle = 90 - angle;
				angle += 90;
			}
		} else
			angle = -3600;

		return angle;
	}

	/*
	 * Draws a slice
	 */
	private void drawSlice(Canvas canvas, RectF rectf, int serieIndex) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setAntiAlias(true);
		p.setStrokeWidth(1);

		float radius = getPieRadius(rectf);
		RectF innerRectF = getPieBounds(rectf);
		// Background discs: a full white pie, then grey rings inset by 1, 2 and 6 px. Slices are
		// drawn inset by 11 px, so a 5 px band of the last ring stays visible around them.
		p.setColor(Color.WHITE);
		canvas.drawArc(innerRectF, 0, 360, true, p);
		p.setColor(Color.parseColor("#CBCBCB"));
		canvas.drawArc(new RectF(innerRectF.left + 1, innerRectF.top + 1, innerRectF.right - 1, innerRectF.bottom - 1), 0, 360, true, p);
		p.setColor(Color.parseColor("#E9E8E8"));
		canvas.drawArc(new RectF(innerRectF.left + 2, innerRectF.top + 2, innerRectF.right - 2, innerRectF.bottom - 2), 0, 360, true, p);
		p.setColor(Color.parseColor("#F1F0F0"));
		canvas.drawArc(new RectF(innerRectF.left + 6, innerRectF.top + 6, innerRectF.right - 6, innerRectF.bottom - 6), 0, 360, true, p);
		// colorIndex walks seriesFillColors and wraps, so with 3 colours, 5 slices take colours
		// 0,1,2,0,1. startAngle begins at 0, the same origin getTouchAngle and findSliceIndex use.
		int colorIndex = 0;
		float startAngle = 0;
		// inner pie
		for (int i = 0; i < countSeriesValues(serieIndex); i++) {
			float sweepAngle = (float) toSliceAngle(getValueAt(serieIndex, i), serieIndex);
			if (fillPatternBitmap == null || fillPatternBitmap.isRecycled())
				fillPatternBitmap = UiHelper.loadBitmap("pie_chart_fill_pattern", ((ChannelApplication) getContext()
						.getApplicationContext()).getChannelInstance().getSession());
			// Odd-numbered slices get the pattern first and then the series colour at alpha 128 on
			// top, so the pattern shows through; even slices are plain colour. The next setColor
			// resets alpha, so the 128 does not carry over.
			if (fillPatternBitmap != null && i % 2 != 0) {
				BitmapShader shader = new BitmapShader(fillPatternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				p.setShader(shader);
				canvas.drawArc(new RectF(innerRectF.left + 11, innerRectF.top + 11, innerRectF.right - 11, innerRectF.bottom - 11),
						startAngle, sweepAngle, true, p);
				p.setShader(null);
				p.setColor(((Integer) seriesFillColors.get(colorIndex)));
				p.setAlpha(128);
			} else {
				p.setShader(null);
				p.setColorFilter(null);
				p.setColor(((Integer) seriesFillColors.get(colorIndex)));
			}

			canvas.drawArc(new RectF(innerRectF.left + 11, innerRectF.top + 11, innerRectF.right - 11, innerRectF.bottom - 11),
					startAngle, sweepAngle, true, p);
			startAngle += sweepAngle;

			colorIndex++;
			if (colorIndex == seriesFillColors.count())
				colorIndex = 0;
		}
		// end inner pie
		if (seriesCount > 1) {
			Paint textPaint = new Paint();
			// With more than one pie, each pie gets its series name centred 20 px below it; white
			// legend text is drawn black here.
			if (seriesLegendTextColor == Color.WHITE)
				textPaint.setColor(Color.BLACK);
			else
				textPaint.setColor(seriesLegendTextColor);

			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(((String) seriesNames.get(serieIndex)), rectf.centerX(), rectf.centerY() + radius + 20, textPaint);
		}

	}

	/*
	 * Draws the touch response for the current slice
	 */
	private void drawTouchResponse(RectF rectf, int serieIndex, Canvas canvas) {
		// Skips any series that has no stored pointer angle, including the case where setChartData
		// has not yet built sliceAngles.
		if (sliceAngles != null && sliceAngles.count() - 1 >= serieIndex) {
			float separator = arrowOffset - 10;
			float angle = (Float) sliceAngles.get(serieIndex);
			if (arrowBitmap == null || arrowBitmap.isRecycled())
				arrowBitmap = UiHelper.loadBitmap("pie_touch_response_arrow", ((ChannelApplication) getContext()
						.getApplicationContext()).getChannelInstance().getSession());

			if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
				// The arrow is drawn at half size along the 0 degree ray, so its far end stops 10
				// px inside the pie edge (left + width/2 = centre + radius - 10). Rotating the
				// canvas by the pointer angle then swings it into place.
				float left = rectf.centerX() + separator - arrowBitmap.getWidth() / 2 / 1;
				// height/4 is half the drawn height, which centres the arrow on the horizontal
				// line through the pie centre.
				float top = rectf.centerY() - arrowBitmap.getHeight() / 2 / 2;

				// save and restore keep the rotation from affecting the popup box and text drawn
				// afterwards.
				canvas.save();
				canvas.rotate(angle, rectf.centerX(), rectf.centerY());

				// draw bitmap
				RectF dest = new RectF(left, top, left + arrowBitmap.getWidth() / 2, top + arrowBitmap.getHeight() / 2);

				Paint bp = new Paint();
				bp.setAntiAlias(true);
				canvas.drawBitmap(arrowBitmap, null, dest, bp);

				canvas.restore();
			}

			// The popup describes the slice under the pointer; an angle that no slice covers falls
			// back to slice 0.
			int sliceIndex = findSliceIndex(angle, serieIndex);

			String touchTitle = getCategoryLabel(sliceIndex);

			String touchText = formatValue(getValueAt(serieIndex, sliceIndex));

			Paint textPaint = new Paint();
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(toPixels(TextSizes.getSmallFontSize()));
			textPaint.setTextAlign(Paint.Align.CENTER);

			textPaint.setColor(touchPopupTextColor != Color.WHITE ? touchPopupTextColor : Color.WHITE);

			Rect labelBounds = measureText(touchTitle.trim(), textPaint);
			Rect textBounds = measureText(touchText.trim(), textPaint);

			Rect maxBounds = getMaxLabelBounds();
			float height, width;
			// Width rule: if the value is wider than the label, width is value + 20; otherwise it
			// is label + 20, capped at maxTouchBoxWidth. Example with a 450 px cap: a 300 px label
			// gives 320 and a 500 px label gives 450.
			if (labelBounds.width() < textBounds.width())
				width = textBounds.width() + 20;
			else if (labelBounds.width() + 20 > maxTouchBoxWidth)
				width = maxTouchBoxWidth;
			else
				width = labelBounds.width() + 20;

			// Room for two lines: the value height plus the widest category label's height, each
			// followed by 5 px of spacing.
			height = (float) (textBounds.height() + 5 + maxBounds.height() + 5);

			// Centred horizontally in the series rectangle, using the width chosen above.
			float touchBoxLeft = rectf.left + (rectf.width() - width) / 2;

			// For a label with no spaces the width is recomputed with the series rectangle's width
			// as the cap instead of maxTouchBoxWidth, and without the 20 px margin in that capped
			// case.
			if (getCategoryLabel(sliceIndex).trim().split(" ").length == 1) {
				if (labelBounds.width() < textBounds.width())
					width = textBounds.width() + 20;
				else if (labelBounds.width() > rectf.width())
					width = rectf.width();
				else
					width = labelBounds.width() + 20;

			}

			// rectf.top + height/2 is the pie centre, so the box's bottom lands on the pie's top
			// edge at centre minus arrowOffset; the rectangle then reaches a further 5 px up.
			float touchBoxTop = (rectf.height() / 2) - arrowOffset - height + rectf.top;

			RectF touchBoxRect = new RectF(touchBoxLeft, touchBoxTop - 5, touchBoxLeft + width, touchBoxTop + height);
			Paint gradPainter = new Paint();

			gradPainter.setStrokeWidth(0);
			gradPainter.setStyle(Paint.Style.FILL_AND_STROKE);
			gradPainter.setAntiAlias(true);

			Bitmap b = UiHelper.loadBitmap("touch_response_box", ((ChannelApplication) getContext().getApplicationContext())
					.getChannelInstance().getSession());
			// The bitmap is loaded only to test whether the session provides a touch_response_box
			// image. If it does, the bitmap is recycled at once and the DrawableIds resource is
			// drawn; if not, a rounded gradient is drawn with colours from Settings or the
			// defaults shown.
			if (b == null) {
				int startColor = Color.parseColor(Settings.getString("chart.touch.gradient.startColor", "#ABABAB"));
				int endColor = Color.parseColor(Settings.getString("chart.touch.gradient.endColor", "#DDDDDD"));

				Shader shader = new LinearGradient(touchBoxLeft, touchBoxTop, touchBoxLeft + width, touchBoxTop + height, startColor,
						endColor, Shader.TileMode.MIRROR);

				gradPainter.setShader(shader);
				canvas.drawRoundRect(touchBoxRect, 5, 5, gradPainter);
			} else {
				b.recycle();
				if (touchBoxDrawable == null)
					touchBoxDrawable = getResources().getDrawable(DrawableIds.touch_response_box);

				touchBoxDrawable.setBounds((int) touchBoxRect.left, (int) touchBoxRect.top, (int) touchBoxRect.right,
						(int) touchBoxRect.bottom);
				touchBoxDrawable.draw(canvas);
			}

			// Recorded after drawing so the next touch hit-tests the box exactly where it appears.
			touchBoxBounds.put(serieIndex, touchBoxRect);

			String extremeCatName = getCategoryLabel(sliceIndex).trim();
			// Truncation: breakText counts how many characters fit in width - 10. If not all of
			// them fit, the space shrinks by the width of "...", and the prefix that fits, plus
			// one character, gets "..." appended. Example: for a 17-character label where 12 fit
			// and then 9 fit in the reduced space, the result is the first 10 characters plus
			// "...".
			String text = extremeCatName.substring(0,
					Math.min(textPaint.breakText(extremeCatName, false, width - 10, null), getCategoryLabel(sliceIndex).trim().length()));

			if (!text.equals(getCategoryLabel(sliceIndex).trim())) {
				float measureText = measureText(text, textPaint).width() - measureText("...", textPaint).width();
				text = getCategoryLabel(sliceIndex).trim()
						.substring(
								0,
								Math.min(
										textPaint.breakText(getCategoryLabel(sliceIndex).trim(), false,
												measureText, null) + 1, getCategoryLabel(sliceIndex).trim().length() + 1))
						+ "...";
			}

			// Baselines: the label sits at box top + 5 + the widest label's height, and the value
			// sits a further 5 px plus its own height below.
			canvas.drawText(text, touchBoxRect.left + (touchBoxRect.width() / 2), touchBoxRect.top + 5 + maxBounds.height(),
					textPaint);

		canvas.drawText(touchText, touchBoxRect.left + (touchBoxRect.width() / 2),
				touchBoxRect.top + maxBounds.height() + 10 + textBounds.height(), textPaint);
		}
	}

	/*
	 * Handles touch events
	 */
	private boolean handleTouch(RectF innerBounds, MotionEvent event, int serieIndex) {
		boolean processed = false;
		// A tap inside this series' last drawn popup box selects the category under the current
		// pointer and passes that category's key, when not null, to the target chart field.
		RectF touchBoxBox = (RectF) touchBoxBounds.get(serieIndex);
		if (touchBoxBox != null && touchBoxBox.contains(event.getX(), event.getY())) {
			int categoryIndex = findSliceIndex((Float) sliceAngles.get(serieIndex), serieIndex);
			String selectedKey = getSelectedKey(categoryIndex);
			if (selectedKey != null)
				getTargetChartField().setSelectedCode(selectedKey);
		}

		// The pointer moves only for touches inside the pie circle; returning true makes
		// onTouchEvent drop the cached drawing and keep the parent from intercepting.
		if (innerBounds != null) {
			float angle = getTouchAngle(innerBounds, event);
			if (angle != -3600) {
				sliceAngles.set(serieIndex, angle);
				processed = true;
			}
		}

		return processed;
	}

	/*
	 * Calculates the total of all values for each data series. This is used when calculating the slice angle
	 */
	private Sequence computeSeriesTotals() {
		// Relies on seriesCount set by super.setChartData; it holds one total per series, in
		// series order.
		Sequence totals = new ArrayList();
		for (int i = 0; i < seriesCount; i++)
			totals.add(getSeriesTotal(i));
		return totals;
	}

	// Picks the category label with the widest bold small-font bounds and returns that whole Rect,
	// whose height the popup uses; with no categories it is an empty Rect of height 0.
	private Rect getMaxLabelBounds() {
		Rect r = new Rect();

		for (int i = 0; i < getCategoryCount(); i++) {
			Rect measureLabel = measureLabel(getCategoryLabel(i));
			if (measureLabel.width() > r.width())
				r = measureLabel;
		}

		return r;
	}

	/*
	 * Convert a value to a sweep angle (0 - 360) using the data series total and the current value
	 */
	private double toSliceAngle(double value, int serieIndex) {
		// Positive values scale to a share of 360, so 25 of a 100 total gives 90. Zero and
		// negative values pass through unchanged as degrees, so a value of 0 draws nothing.
		double angle = 0;
		double seriesTotal = (Double) seriesTotals.get(serieIndex);
		if (value > 0)
			angle = 360 * value / seriesTotal;
		else
			angle = value;
		return angle;
	}

	/*
	 * Returns a rectangle of what the pie bounds should be given the RectF passed in
	 */
	private RectF getPieBounds(RectF rectf) {
		// A square of side 2 × radius, centred on rectf.
		float left = rectf.centerX() - getPieRadius(rectf);
		float top = rectf.centerY() - getPieRadius(rectf);
		float right = rectf.centerX() + getPieRadius(rectf);
		float bottom = rectf.centerY() + getPieRadius(rectf);
		return new RectF(left, top, right, bottom);
	}

	/*
	 * Returns the pie radius: 80% of half the smaller side of the container RectF
	 */
	private float getPieRadius(RectF rectf) {
		// Example: a 400 × 300 rectangle gives 300 / 2 × 0.8 = 120.
		float radius;
		if (rectf.width() > rectf.height())
			radius = (float) ((rectf.height() / 2) * 0.8);
		else
			radius = (float) ((rectf.width() / 2) * 0.8);
		return radius;
	}

	/*
	 * Find the slice index based on an angle
	 */
	private int findSliceIndex(float angle, int serieIndex) {

		// Walks cumulative sweeps from 0 with inclusive ends, so an angle on a border belongs to
		// the earlier slice. Values 25 and 75 give [0,90] and [90,360], so angle 90 maps to slice
		// 0 and angle 200 to slice 1. An angle that no slice covers returns 0.
		float start = 0;
		for (int i = 0; i < countSeriesValues(serieIndex); i++) {
			float sliceSize = (float) toSliceAngle(getValueAt(serieIndex, i), serieIndex);
			if (angle >= start && angle <= start + sliceSize)
				return i;
			start += sliceSize;
		}

		return 0;
	}

	/*
	 * Draw the pie chart
	 */
	private void drawPie(Canvas canvas) {

		if (seriesCount > 0) {
			// Rectangles are recomputed on every draw, so touch hit-tests follow the latest
			// layout; arrowOffset uses series 0's radius for every pie.
			sliceBounds = computeBarRects();
			drawChartTitle(bounds, canvas);
			arrowOffset = getPieRadius(sliceBounds[0]);

			for (int i = 0; i < sliceBounds.length; i++) {
				drawSlice(canvas, sliceBounds[i], i);
				if (drawTouch)
					drawTouchResponse(sliceBounds[i], i, canvas);
			}

		} else {
			// Layout runs as if for one series so the title and the not-available text have an
			// area. sliceBounds is cleared so touches match no series.
			sliceBounds = null;
			seriesCount = 1;
			computeBarRects();
			seriesCount = 0;
			drawChartTitle(bounds, canvas);
			drawNotAvailableText(bounds, canvas);
		}
	}

	/*
	 * Draw the series legend
	 */
	private void drawLegend(Canvas canvas) {
		// Drawn only when the legend is not hidden, there are categories, and bounds are wider
		// than 200 px.
		if (!hideSeriesLegend && getCategoryCount() > 0 && bounds.width() > 200) {
			CtrlChartSeriesLegendView seriesLegendView = new CtrlChartSeriesLegendView(new RectF(bounds.left, bounds.top + 50, bounds.left
					+ (bounds.width() / 3), bounds.bottom));
			seriesLegendView.setLayout(CtrlChartSeriesLegendView.CtrlChartSeriesLegendLayout.Vertical);
			Paint txtPaint = new Paint();
			txtPaint.setTextSize(toPixels(TextSizes.getMediumFontSize()));
			txtPaint.setAntiAlias(true);
			seriesLegendView.setDataSource(this);
			seriesLegendView.setTextColor(seriesLegendTextColor);
			seriesLegendView.setPaint(txtPaint);
			seriesLegendView.setLabels(legendLabels);
			// measure has to run before getBounds so the size is known; the legend is then moved
			// to the left padding and centred vertically on bounds.
			seriesLegendView.measure();
			RectF legendBounds = seriesLegendView.getBounds();
			float top = bounds.centerY() - legendBounds.height() / 2;
			seriesLegendView.setBounds(new RectF(padding, top, padding + legendBounds.width(), top + legendBounds.height()));
			seriesLegendView.draw(canvas);
		}
	}

	private float getSliceMidAngle(int serieIndex) {
		// Half of slice 0's sweep: a first value of 25 out of a 100 total gives 45, the middle of
		// slice 0.
		return (float) (toSliceAngle(getValueAt(serieIndex, 0), serieIndex) / 2);
	}

	// Uses the same bold small font as the popup text, so getMaxLabelBounds matches what
	// drawTouchResponse draws.
	private Rect measureLabel(String text) {
		Paint txtPaint = new Paint();
		txtPaint.setTypeface(Typeface.DEFAULT_BOLD);
		txtPaint.setAntiAlias(true);
		txtPaint.setTextSize(toPixels(TextSizes.getSmallFontSize()));
		txtPaint.setTextAlign(Paint.Align.CENTER);

		return measureText(text, txtPaint);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// The legend is drawn first, so the pie paints over it where the two overlap.
		drawLegend(canvas);
		drawPie(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Releases the bitmaps and the drawable; setting them to null makes the lazy loaders in
		// drawSlice and drawTouchResponse load them again if the view is shown again.
		if (touchBoxDrawable != null)
			touchBoxDrawable.setCallback(null);

		if (arrowBitmap != null)
			arrowBitmap.recycle();

		if (fillPatternBitmap != null)
			fillPatternBitmap.recycle();

		touchBoxDrawable = null;
		arrowBitmap = null;
		fillPatternBitmap = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent rawEvent) {
		// Hit-tests use a copy of the event, while the raw event is what goes to super.
		MotionEvent event = MotionEvent.obtain(rawEvent);
		RectF innerRect = null;
		int serieIndex = -1;
		touchAllowed = true;

		// The first series rectangle that contains the touch is used.
		if (sliceBounds != null) {
			for (int i = 0; i < sliceBounds.length; i++) {
				if (sliceBounds[i].contains(event.getX(), event.getY())) {
					innerRect = sliceBounds[i];
					serieIndex = i;
					break;
				}
			}

			if (serieIndex != -1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_POINTER_DOWN:
					// A moved pointer drops the cached drawing and clears touchAllowed, so the
					// parent is asked not to intercept; other actions, such as ACTION_UP, leave
					// the parent free to intercept.
					if (handleTouch(innerRect, event, serieIndex)) {
						setCacheValid(false);
						touchAllowed = false;
					}
					// A redraw is posted for every handled action, even when the pointer did not
					// move.
					postInvalidate();
					break;
				default:
					break;
				}
			}

		}
		getParent().requestDisallowInterceptTouchEvent(!touchAllowed ? true : false);
		super.onTouchEvent(rawEvent);

		// Always returns true, so this view keeps receiving the later events of the gesture.
		return true;
	}

	@Override
	public void setChartData(Sequence data) {
		// super runs first because it sets seriesCount and the values; the totals must exist
		// before getSliceMidAngle, which reads them through toSliceAngle.
		super.setChartData(data);
		seriesTotals = computeSeriesTotals();
		legendLabels = buildCategoryLabels();
		// Each new data set resets every pointer to the middle of its series' first slice.
		Object[] slice = new Object[seriesCount];
		for (int i = 0; i < slice.length; i++)
			slice[i] = getSliceMidAngle(i);
		sliceAngles = new ArrayList(slice);
	}

}
