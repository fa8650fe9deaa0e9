/*
 * Draws bar, line, scatter and bubble series on one plot, with a value ruler, category labels, a
 * dashed grid, an optional cylinder style with a 3D frame, and a touch popup that sums the touched
 * categories. setChartData works out minValue and maxValue once per data set, and each draw
 * through drawContent and drawChartContents rebuilds plotRect from the view bounds. It then draws
 * the axes and scales, the bars, the lines and points, and the touch box, in that order, each
 * scaling values against the same minValue and maxValue. onTouchEvent turns pointer positions into
 * plot-relative points, maps them to category indices and asks for a redraw, and the next draw
 * reads those indices. The touch setters read plotRect, so a draw must have laid it out before
 * touches inside the plot are handled.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.Chart;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Defines a Bar & Line graph.
 */
public class BarLineChartView extends ChartView {

	/**
	 * Smallest popup width in pixels, shared by measureLabelBounds, getTouchPopupRect and the
	 * right-pinned popup of horizontal bar charts.
	 */
	private static int minLabelWidth = 100;
	//Holds the bar chart bar's max width.
	private int maxBarWidth;
	//holds the min and max values of the chart.
	private double minValue = 0;
	/**
	 * Set by setChartData from getValueRange and kept until the next non-empty data set; drawBars
	 * and drawLines divide by it to turn values into pixel lengths.
	 */
	private double maxValue = 0;

	//indicate the touch range points. PointF can be (0,0)
	private PointF firstTouchPoint = null;
	/**
	 * Stored points carry x relative to plotRect.left, clamped to [0, plot width], and y as given
	 * by the view; both stay null until the first touch inside the plot.
	 */
	private PointF secondTouchPoint = null;
	/**
	 * -1 means no touch; drawChartContents draws the touch box only when both indices are 0 or
	 * more, and drawTouchBox swaps them in place so that first is never above second.
	 */
	private int firstTouchIndex = -1;
	private int secondTouchIndex = -1;

	//Specifies the fill style of the line chart (Plain, Gradient, Pattern)
	Chart.CtrlXYChartLineStyle lineStyle;
	//Specifies bars style (Plain, Gradient, TwoColors, Cylinder)
	private Chart.CtrlXYChartBarStyle barStyle;

	/**
	 * Loaded on first use in drawTouchBox and dropped in onDetachedFromWindow, so the next touch
	 * box loads it again.
	 */
	private Drawable touchBoxDrawable;
	/**
	 * Loaded only for the Pattern line style when missing or recycled, and recycled on detach.
	 */
	private Bitmap patternBitmap;
	/**
	 * Per-draw colour lists filled by fillColorLists: entry k belongs to the k-th entry of the
	 * indices passed in, not to series k. Both are replaced by empty lists at the end of drawBars
	 * and drawLines.
	 */
	private com.pelrizo.java.util.Sequence fillColors = new ArrayList();
	private com.pelrizo.java.util.Sequence strokeColors = new ArrayList();
	private Bitmap touchTipBitmap;
	protected boolean adjustHorizontalAxisTextSize;
	protected boolean adjustVerticalAxisTextSize;
	private boolean hideHorizontalAxis = false;
	private boolean hideVerticalAxis = false;
	/**
	 * For the colour fields here, -1 selects a built-in default at draw time; -1 is also the int
	 * value of opaque white, so that colour selects the default too.
	 */
	private int axisColor = -1;
	private int touchLineColor = -1;
	private int touchRectColor = -1;
	private boolean showHorizontalScale = true;
	private boolean showVerticalScale = true;
	/**
	 * Indexed by series number, not by position in an indices list; when non-empty, drawLines
	 * visits every line series in its point pass instead of only scatter and bubble series.
	 */
	private com.pelrizo.java.util.Sequence lineChartPointColors = new ArrayList();
	/**
	 * Point radius in dp; drawLines turns a 0 into 4 and writes that back to this field.
	 */
	private int lineChartPointSize = 1;
	private int axisTextColor = -1;
	private String chartUnits = "";
	private boolean showTouchRange = false;
	/**
	 * Indexed by series number; when empty, selected points keep the fallback colour chosen in
	 * drawLines.
	 */
	private com.pelrizo.java.util.Sequence lineChartPointSelectedColors = new ArrayList();
	private int touchBarColor = -1;
	private int strokeSize = 1;
	private boolean showBarStroke = false;
	private boolean hideGrid = false;
	private int gridColor = -1;
	/**
	 * Rebuilt on every draw by drawChartContents; the touch setters and the plot and bar area size
	 * helpers read it, so it is null until the first draw.
	 */
	private RectF plotRect;
	/**
	 * Pixel offset of the back planes of the cylinder style, used for the axis frame, the grid
	 * lines, the base and the caps.
	 */
	double axis3DDepth = 10;
	/**
	 * Label box limits in pixels for measureLabelClamped and getRotatedLabelBox.
	 */
	private static int labelMaxWidth = 115;
	private static int labelMaxHeight = 85;

	/**
	 * Defaults: plain bars at most 20 px wide, stroke width 1, and a translucent white (alpha 77)
	 * touch rectangle. With no touch, no popup is drawn.
	 */
	public BarLineChartView(Context context) {
		super(context);
		setHideHorizontalAxis(false);
		setHideVerticalAxis(false);
		setShowTouchRange(false);
		setStrokeSize(1);
		setBarStyle(Chart.CtrlXYChartBarStyle.Plain);
		setMaxBarWidth(20);
		setTouchBarColor(Color.argb(77, 255, 255, 255));
		setTouchRectColor(Color.argb(77, 255, 255, 255));
		this.firstTouchIndex = -1;
		this.secondTouchIndex = -1;
	}

	/**
	 * Feeds one hour in milliseconds to the formatter; an "01:00" result means values are time
	 * spans in milliseconds, and getNiceStep then picks time steps.
	 */
	private boolean hasHourLabels() {
		return formatValue(60 * 60 * 1000).equals("01:00");
	}

	/**
	 * A formatter that prints 0.5 as "0" shows no fractions, so getNiceStep leaves out the 0.1 and
	 * 0.5 steps.
	 */
	private boolean hasIntegerLabels() {
		return formatValue(0.5).equals("0");
	}

	/**
	 * Upper bound on grid lines for an axis length: 4 per 270 px across, 10 per 270 px upright.
	 * For example, 540 px gives 8 for horizontal bars and 20 otherwise; an upright axis under 27
	 * px gives 0.
	 */
	private int scaleToPixels(double length) {
		if (isHorizontalBarChart()) {
			return (int) (4 * length / 270);
		}
		return (int) (10 * length / 270);
	}

	// Width of the plot shared by the categories that have a label
	private double categorySpan(double width) {
		// Counts blank labels over all categories but divides by the displayed count, so width
		// 600, 6 displayed and 2 blank give 600 / 4 = 150 px for each labelled category.
		int emptyLabels = 0;
		for (int i = 0; i < getCategoryCount(); i++) {
			if (getCategoryLabel(i).equals("")) {
				emptyLabels++;
			}
		}
		return width / ((double) getDisplayedCount() - emptyLabels);
	}

	/**
	 * Returns max rounded up to a whole number, since (max / step) * step is max again up to
	 * rounding; for example, step 5 and max 23.4 give 24.
	 */
	private double ceilToStep(double stepSize, double max) {
		return Math.ceil((max / stepSize) * stepSize);
	}

	/**
	 * Tries the candidate steps from small to large, multiplying them by 10 on each pass, and
	 * returns the first step that needs no more than maxGridLines lines. Example: range 230 on a
	 * 270 px upright axis gives at most 10 lines. With integer labels, steps 1, 2, 5 and 10 need
	 * 230, 115, 46 and 23 lines, and 10 and 20 need 23 and 11.5, so 50 is returned (4.6 lines). A
	 * range of 0 returns the first candidate.
	 */
	private double getNiceStep(double range, double axisLength) {

		double[] steps;
		if (hasHourLabels()) {
			steps = new double[] {
					500 * 60, // Half a minute
					1000 * 60, // One minute
					15 * 60 * 1000, // 15 minutes
					30 * 60 * 1000, // 30 minutes
					60 * 60 * 1000, // One hour
			};
		} else {
			if (hasIntegerLabels()) {
				steps = new double[] {1, 2, 5, 10};
			} else {
				steps = new double[] {0.1, 0.5, 1, 2, 5, 10};
			}
		}

		int factor = 1;
		int maxGridLines = scaleToPixels(axisLength);

		// An axis too short for even one grid line falls back to a step of 1.
		if (maxGridLines <= 0) {
			return 1.0;
		}

		for (int i = 0, nSteps = steps.length; true; i = 0) {
			for (; i < nSteps; i++) {
				double step = steps[i] * factor;
				double ceil = ceilToStep(step, range);
				if (ceil / step <= maxGridLines) {
					return step;
				}
			}
			factor *= 10;
		}
	}

	/**
	 * Horizontal bar charts scale along the bar area width, all others along the bar area height,
	 * which is 80% of the plot height.
	 */
	private double getStepSize(double minValue, double maxValue) {
		if (isHorizontalBarChart()) {
			return getNiceStep(maxValue - minValue, getBarAreaWidth());
		}
		return getNiceStep(maxValue - minValue, getBarAreaHeight());
	}

	/**
	 * Finds the widest of the per-series sums over the touched range and sizes a box from it:
	 * width at least minLabelWidth, height text height plus 6.
	 */
	private RectF measureLabelBounds(Paint paint, int catIndex1, int catIndex2) {
		RectF selectorBounds = new RectF();
		// Orders the pair so catIndex2 is the low end and catIndex1 the high end, as sumRange
		// takes them; equal indices are swapped with no effect.
		if (catIndex1 <= catIndex2) {
			int tmp = catIndex2;
			catIndex2 = catIndex1;
			catIndex1 = tmp;
		}
		String maxText = "";
		float maxWidth = 0;
		for (int i = 0; i < seriesCount; i++) {
			double value = sumRange(i, catIndex2, catIndex1);
			String text = formatValue(value);
			float w = measureText(text, paint).width();
			if (w > maxWidth) {
				maxWidth = w;
				maxText = text;
			}
		}

		// With no series, maxText stays empty and the box is minLabelWidth wide.
		selectorBounds = UiHelper.createRectFromSize(Math.max(minLabelWidth, measureText(maxText, paint).width()), measureText(maxText, paint).height() + 6);

		return selectorBounds;
	}

	/**
	 * Fills a popup laid out top to bottom: an optional bold range header, an optional units line,
	 * then one row of height ht per series with that series' sum over the range. Bubble charts
	 * show at most two rows. A colour square is added when there is more than one series.
	 */
	private void drawTouchPopup(int catIndex1, int catIndex2, RectF popupRect, double ht, Canvas canvas) {
		double extraLeft = 0;
		int effSeriesCount = seriesCount;
		if (isBubbleChart()) {
			effSeriesCount = seriesCount > 1 ? 2 : seriesCount;
		}
		if (effSeriesCount != 1 && !isBubbleChart()) {
			extraLeft += 10;
		}
		// Space taken by the series color square and its margin
		double textIndent = extraLeft > 0 ? extraLeft + 5 : 0;

		// A popup text colour of -1 falls back to white.
		int tc = getTouchPopupTextColor();
		double rh = 0;
		double uh = 0;
		int gap = dpToPx(2);
		if (tc == -1) {
			tc = Color.WHITE;
		}

		// The header appears only when range display is on and the touch covers two different
		// categories; drawTouchBox sizes the popup by the same test.
		if (showTouchRange && catIndex1 != catIndex2) {
			int firstCat = 0;
			// The header shows indices offset by a numeric first category label: first label "7"
			// and indices 1..3 give "8 - 10". A text label offsets by 0.
			if (getCategoryLabel(0).length() > 0) {
				firstCat = ValueUtils.toInt(getCategoryLabel(0), 0);
			}
			Paint bigPaint = UiHelper.createPaint(Typeface.DEFAULT_BOLD, dpToPx(14));
			bigPaint.setTextAlign(Paint.Align.CENTER);
			bigPaint.setColor(tc);
			String text = (catIndex1 + firstCat) + " - " + (firstCat+catIndex2);
			rh = measureText(text, bigPaint).height();
			// The paint is centre-aligned, so the rectangle's left edge is set to the popup's
			// horizontal centre, where the text is anchored.
			UiHelper.drawEllipsizedText(canvas, bigPaint, text, UiHelper.createRectF(popupRect.left + popupRect.width() / 2f, popupRect.top + gap, popupRect.width(), (float)rh));
		}

		// rh and uh start at 0, so rows move down only by the header and units that are drawn.
		if (chartUnits.length() > 0) {
			Paint unitPaint = UiHelper.createPaintWithSize(dpToPx(12));
			unitPaint.setTextAlign(Paint.Align.CENTER);
			unitPaint.setColor(tc);
			uh = measureText(chartUnits, unitPaint).height();
			UiHelper.drawEllipsizedText(canvas, unitPaint, chartUnits, UiHelper.createRectF(popupRect.left + popupRect.width() / 2f, (float)(popupRect.top + gap + rh), popupRect.width(), (float)uh));
		}

		for (int i=0; i<effSeriesCount; i++) {

			// drawTouchBox has already ordered the indices so catIndex1 ≤ catIndex2. Rows use
			// series 0 upward, whatever their type.
			double value = sumRange(i, catIndex1, catIndex2);
			String s = formatValue(value);
			// Row top = popup top + header + units + gap + i × ht; with ht 20, no header or units
			// and a 4 px gap, row 2 starts 44 px below the popup top.
			double rLeft = popupRect.left + 5 + textIndent;
			double rTop = popupRect.top + rh + uh + gap + i * ht;
			Paint paint = UiHelper.createPaintWithSize(dpToPx(14));
			paint.setColor(tc);
			paint.setAntiAlias(true);
			UiHelper.drawEllipsizedText(canvas, paint, s, UiHelper.createRectF((float)rLeft, (float)rTop, (float)(popupRect.width()-10-textIndent), (float)ht));

			if (extraLeft > 0) {
				Paint color = new Paint();
				color.setColor(((Integer) seriesFillColors.get(i)).intValue());
				// Centres the 10 px square in its row: with ht 20 it moves down (20 - 10) / 2 = 5
				// px.
				rTop += (ht - extraLeft) / 2;
				canvas.drawRect(UiHelper.createRectF(5 + popupRect.left, (float)rTop, (float)extraLeft, (float)extraLeft), color);
			}
		}
	}

	/**
	 * Draws the touched range: a translucent rectangle over the touched categories, then a popup
	 * above them, then its text through drawTouchPopup. The popup is 25 px wider than the measured
	 * label, or 10 px for one series or bubble charts, to make room for the colour squares. It is
	 * drawn as a gradient round rect from Settings colours when no box bitmaps are found, else as
	 * the box drawable, with a tip for a single category on upright charts.
	 */
	private void drawTouchBox(RectF plotRect, com.pelrizo.java.util.Sequence indices, Canvas canvas) {

		Paint descPaint = new Paint();
		descPaint.setAntiAlias(true);
		descPaint.setTextSize(toPixels(TextSizes.getSmallFontSize()));
		RectF selectorBounds = measureLabelBounds(descPaint, firstTouchIndex, secondTouchIndex);

		double selHeight = selectorBounds.height();
		double selWidth = selectorBounds.width();
		double effWidth = selWidth + 25;
		if (seriesCount == 1) {
			effWidth = selWidth + 10;
		}
		if (isBubbleChart()) {
			effWidth = selWidth + 10;
		}
		if (indices.count() == 0) {
		}

		double dataPointWidth = 0;
		int count = getDisplayedCount();
		if (isHorizontalBarChart()) {
			dataPointWidth = (double) plotRect.height() / count;
		} else {
			dataPointWidth = (double) plotRect.width() / count;
		}

		// Each column keeps a 20% gap, split half to each side of the highlight.
		double barSpace = 0.2 * dataPointWidth;

		// This bitmap only chooses the drawing path below and is recycled straight after; the
		// drawable from resources is what gets drawn.
		Bitmap replacement = UiHelper.loadBitmap("touch_response_box", ((ChannelApplication)getContext().getApplicationContext()).getChannelInstance().getSession());

		double pX = -1;
		double pX2 = -1;
		double pX3 = -1;

		// The tip bitmap is decoded before the path check, so the gradient path runs only when
		// both this decode and the session lookup give null.
		if (touchTipBitmap == null || touchTipBitmap.isRecycled()) {
			touchTipBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.touch_response_boxtip);
		}

		// Horizontal bar charts compare touch positions along y instead of x.
		pX = firstTouchPoint.x;
		pX2 = secondTouchPoint.x;
		if (isHorizontalBarChart()) {
			pX = firstTouchPoint.y;
			pX2 = secondTouchPoint.y;
		}

		int index;
		// When the second index is lower the two index fields are swapped, and the swap outlives
		// this draw; otherwise pX and pX2 trade values through pX3. The midpoint sums below are
		// the same in either order.
		if (secondTouchIndex < firstTouchIndex) {
			index = secondTouchIndex;
			secondTouchIndex = firstTouchIndex;
			firstTouchIndex = index;
		} else {
			pX3 = pX2;
			pX2 = pX;
			pX = pX3;
		}

		double ht = selHeight;
		double top = 0;
		if (chartTitle.length() > 0) {
			// Puts the popup at the top of the bar area (80% of the plot height up from the
			// bottom), 10 dp higher when a title is shown; plot bottom 500 and height 400 give top
			// 180.
			top = plotRect.bottom  - getBarAreaHeight() - dpToPx(10);
		} else {
			top = plotRect.bottom - getBarAreaHeight();
		}
		// With plot width 600 and 6 columns, each column is 100 px and the gap is 20 px, so
		// indices 1 to 3 give a highlight from plot.left + 110 to plot.left + 400.
		double left = plotRect.left + (firstTouchIndex * dataPointWidth) + barSpace / 2;
		double right = plotRect.left + (secondTouchIndex * dataPointWidth) + barSpace / 2 + dataPointWidth - barSpace / 2;
		// Centres the popup on the mean canvas x of the two touches; the stored x values are
		// plot-relative, so plotRect.left is added back to each.
		double touchTipPos = (plotRect.left + pX + (plotRect.left + pX2))/2 - effWidth/2;

		RectF highlightRect = UiHelper.createRectF((float)left, plotRect.top, (float)(right-left), plotRect.height());
		if (isHorizontalBarChart()) {
			double rangeTop = barSpace / 2 + (plotRect.top + firstTouchIndex * dataPointWidth);
			double rangeBottom = dataPointWidth + (plotRect.top + secondTouchIndex * dataPointWidth) - barSpace / 2;
			highlightRect = UiHelper.createRectF(plotRect.left, (float)rangeTop, plotRect.width(), (float)(rangeBottom-rangeTop));
			// Horizontal bars highlight full-width rows instead, pin the popup minLabelWidth from
			// the plot's right edge, and place it vertically further down.
			touchTipPos = plotRect.left + plotRect.width() - minLabelWidth;
			top = pX2;
		}

		int col = touchRectColor;
		if (col == -1) {
			col = Color.argb(77, 255, 255, 255);
		}
		Paint paint = new Paint();
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setColor(col);
		canvas.drawRect(highlightRect, paint);

		// Keeps the popup inside the plot with a 2 dp left margin; the right-edge check runs last,
		// so it wins when the popup is wider than the plot.
		if (touchTipPos < plotRect.left + dpToPx(2)) {
			touchTipPos = plotRect.left + dpToPx(2);
		}
		if (touchTipPos + effWidth > plotRect.right) {
			touchTipPos = plotRect.right - effWidth;
		}

		// The height of "A" at 14 dp stands for the header row and is reserved only when
		// drawTouchPopup will draw a header.
		double extraH = 0;
		if (showTouchRange && firstTouchIndex != secondTouchIndex) {
			Paint p = UiHelper.createPaintWithSize(dpToPx(14));
			extraH = measureText("A", p).height();
		}
		double unitH;
		if (chartUnits.length() > 0) {
			Paint unitPaint = UiHelper.createPaintWithSize(dpToPx(12));
			unitH = measureText(chartUnits, unitPaint).height();
		} else {
			unitH = 0;
		}
		int rows = seriesCount;
		if (isBubbleChart()) {
			rows = 2;
		}
		// Height = header + rows × ht + units + 2 dp above and below; for example ht 20, 3 series,
		// no header or units and 2 dp = 4 px give 68 px.
		RectF popupRect = UiHelper.createRectF((float)touchTipPos, (float)top, (float)effWidth, (float)(extraH + (ht * rows + unitH) + dpToPx(2) * 2));

		if (isHorizontalBarChart()) {
			float h = popupRect.height();
			// Centres the popup on the two touch heights, each offset by plotRect.top, then keeps
			// it between the plot top and 2 dp above the plot bottom.
			float y = (float)((plotRect.top + pX + (plotRect.top + pX2) - h)/2);
			if (y < plotRect.top) {
				y = plotRect.top;
			}
			if (y + h > plotRect.bottom - dpToPx(2)) {
				y = plotRect.bottom - h - dpToPx(2);
			}
			popupRect.top = y;
		}

		if (replacement == null && touchTipBitmap == null) {
			int startColor = Color.parseColor(Settings.getString("chart.touch.gradient.startColor", "#ABABAB"));
			int endColor = Color.parseColor(Settings.getString("chart.touch.gradient.endColor", "#DDDDDD"));
			Paint boxFill = new Paint();
			boxFill.setStrokeWidth(0);
			boxFill.setStyle(Paint.Style.FILL_AND_STROKE);
			boxFill.setAntiAlias(true);

			// The gradient runs diagonally from the popup's top-left to its right edge at the
			// height of all series rows plus units, and mirrors past that.
			LinearGradient gradient = new LinearGradient((float)touchTipPos, (float)top, (float)(effWidth+touchTipPos), (float)(seriesCount * ht + unitH + top), startColor, endColor, Shader.TileMode.MIRROR);
			boxFill.setShader(gradient);
			canvas.drawRoundRect(popupRect, dpToPx(5), dpToPx(5), boxFill);
		} else {
			if (replacement != null) {
				replacement.recycle();
			}
			if (touchBoxDrawable == null) {
				touchBoxDrawable = getResources().getDrawable(DrawableIds.touch_response_box);
			}
			touchBoxDrawable.setBounds((int)popupRect.left,(int)popupRect.top, (int)popupRect.right, (int)popupRect.bottom);
			touchBoxDrawable.draw(canvas);
			Paint paint2 = new Paint();
			// The tip is drawn only for a single category on upright charts. It is centred between
			// the two touch x values, kept 6 px inside the popup's edges, and placed 3 units up
			// into the popup's bottom.
			if (firstTouchIndex == secondTouchIndex && !isHorizontalBarChart()) {
				double firstX = pX + plotRect.left;
				double middle = (pX2 + plotRect.left + firstX) / 2 - touchTipBitmap.getWidth() / 2.0;
				if (middle < popupRect.left + 6) {
					middle = popupRect.left + 6;
				} else if (middle > popupRect.right - touchTipBitmap.getWidth() - 6) {
					middle = popupRect.right - touchTipBitmap.getWidth() - 6;
				}
				double y = popupRect.bottom;
				canvas.drawBitmap(touchTipBitmap, null, UiHelper.createRectF((float)middle, (float)(Math.ceil(y) - toPixels(3.0F)), touchTipBitmap.getWidth(), touchTipBitmap.getHeight()), paint2);
			}
		}

		drawTouchPopup(firstTouchIndex, secondTouchIndex, popupRect, ht, canvas);
	}

	/**
	 * Appends one fill and one stroke colour for each series index. Indices without a configured
	 * fill get gray and those without a stroke get the given default. The lists are not cleared
	 * first, so each caller relies on resetColorLists having run after the previous pass.
	 */
	private void fillColorLists(com.pelrizo.java.util.Sequence indices, int defaultStrokeColor) {
		for (int i=0; i<indices.count(); i++) {
			int fillColor;
			int strokeColor;
			int index = (Integer) indices.get(i);
			if (index >= seriesFillColors.count()) {
				fillColor = Color.GRAY;
			} else {
				fillColor = getSeriesFillColor(index);
			}
			if (index >= seriesStrokeColors.count()) {
				strokeColor = defaultStrokeColor;
			} else {
				strokeColor = getSeriesStrokeColor(index);
			}
			fillColors.add(fillColor);
			strokeColors.add(strokeColor);
		}
	}

	private Rect measureTextBounds(String text, Paint textPaint) {
		return UiHelper.measureTextBounds(text, textPaint);
	}

	/**
	 * Draws every bar series in indices, one group per category. Lengths are scaled so that
	 * minValue..maxValue fills the bar area. Bars start from the zero line and, when stacked, from
	 * the end of the series below. Bar width comes from the category width less spacing and is
	 * capped at maxBarWidth.
	 */
	private void drawBars(RectF plot, com.pelrizo.java.util.Sequence indices, Canvas canvas) {
		int seriesCount = indices.count();
		int categoryCount = getDisplayedCount();

		float barWidth;
		float categoryWidth;
		float maxValueSize;

		//Specifiy the scale of the axis
		float axisEndX;
		if (isHorizontalBarChart()) {
			// maxValueSize is the pixel length of the negative part and axisEndX that of the
			// positive part. With min -10, max 40 and a 320 px area, these are 64 px and 256 px,
			// so the zero line sits 64 px above the bottom and a value of 20 is 20 × 256 / 40 =
			// 128 px long.
			maxValueSize = (float) (Math.abs(minValue) * getBarAreaWidth() / (maxValue - minValue));
			axisEndX = (float) (getBarAreaWidth() - maxValueSize);
			categoryWidth = plot.height() / categoryCount;
		} else {
			maxValueSize = (float) (Math.abs(minValue) * getBarAreaHeight() / (maxValue - minValue));
			axisEndX = (float) (getBarAreaHeight() - maxValueSize);
			categoryWidth = plot.width() / categoryCount;
		}

		//Calculate width of each bar
		boolean stacked = isStackedChart();
		// Bars in a group are 5% of the category apart, and 20% of the category is kept as outer
		// margin. With a 100 px category and 3 series the width is (100 - 20 - 10) / 3 ≈ 23.3 px,
		// which the default cap cuts to 20.
		float barSpacing = (float) (categoryWidth * 0.05);
		float barInsideSpacing = (float) (categoryWidth * 0.2);

		if (stacked) {
			barWidth = categoryWidth - barInsideSpacing;
		} else {
			barWidth = (categoryWidth - barInsideSpacing - (seriesCount - 1) * barSpacing) / seriesCount;
		}
		if (barWidth > maxBarWidth) //Limit bar width to maximum specified
			barWidth = (float) maxBarWidth;

		//Store the fill/stroke colors
		fillColorLists(indices, 0);

		// x is the offset that centres the group in its category. With 3 bars of 20 px, 5 px
		// apart, in 100 px: 40 + 10 - (60 + 10) / 2 = 15, so the group spans 15..85. A stacked
		// chart counts as one bar.
		double xpos2 = seriesCount;
		if (stacked) {
			xpos2 = 1;
		}
		double x = (categoryWidth - barInsideSpacing) / 2.0F + barInsideSpacing / 2.0F
				- (xpos2 * barWidth + barSpacing * (xpos2 - 1)) / 2;

		for (int catIndex = 0; catIndex < categoryCount; catIndex++) {
			double count = 0;
			for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
				int realIndex = (Integer) indices.get(seriesIndex);
				int si = stacked ? 0 : seriesIndex;

				float barHeight = (float) (getValueAt(realIndex, catIndex) * axisEndX / maxValue);
				float posY = (float) (si * (barWidth + barSpacing) + (catIndex * categoryWidth + x));
				// cSize is where the bar starts along the value axis: the zero line plus, when
				// stacked, the lengths of the bars already drawn in this category.
				float cSize = (float) (maxValueSize + count);

				float left;
				float top;
				float right;
				float bottom;
				if (isHorizontalBarChart()) {
					left = plot.left + cSize;
					top = plot.top + posY;
					right = left + barHeight;
					bottom = top + barWidth;
				} else {
					left = plot.left + posY;
					bottom = plot.bottom - cSize;
					right = left + barWidth;
					top = bottom - barHeight;
				}

				if (stacked) {
					count += barHeight;
				}
				RectF rect = new RectF();
				RectF topRect = new RectF();
				RectF bottomRect = new RectF();
				rect.set(left, top, right, bottom);
				Paint barStrokePaint = new Paint();
				barStrokePaint.setStyle(Paint.Style.STROKE);
				barStrokePaint.setStrokeWidth(strokeSize);
				// Colours are looked up by position in indices, matching how fillColorLists filled
				// them.
				barStrokePaint.setColor(((Integer) strokeColors.get(seriesIndex)).intValue());
				barStrokePaint.setAntiAlias(true);

				Paint barFillPaint = new Paint();
				barFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				barFillPaint.setAntiAlias(true);
				barFillPaint.setStrokeWidth(0);
				int color = (Integer) fillColors.get(seriesIndex);

				// col2 is the second colour of the Gradient, TwoColors and Cylinder styles,
				// computed from the same fill colour.
				int col2 = darkenColor((Integer) fillColors.get(seriesIndex));
				switch (barStyle) {
					default :
					case Plain :
						barFillPaint.setColor(color);
						canvas.drawRect(rect, barFillPaint);
						break;
					case Gradient :
						int gradStart = col2;
						int gradEnd = color;

						LinearGradient gradient;
						if (isHorizontalBarChart()) {
							// Horizontal bars blend from col2 at the far end to the fill colour 2
							// dp past the near end; upright bars run from the fill at the bottom
							// to col2 near the top.
							gradient = new LinearGradient(right, top, left-dpToPx(2), top, gradStart, gradEnd, Shader.TileMode.MIRROR);
						} else {
							gradient = new LinearGradient(left, bottom, left, top+dpToPx(2), gradEnd, gradStart, Shader.TileMode.MIRROR);
						}
						barFillPaint.setShader(gradient);
						canvas.drawRect(rect, barFillPaint);
						break;
					case TwoColors :
						// Splits each bar across its width into two halves, col2 first and the
						// fill colour second.
						float half = barWidth / 2.0F;
						if (isHorizontalBarChart()) {
							topRect = UiHelper.createRectF(left, top, right - left, half);
							bottomRect = UiHelper.createRectF(left, half + top, right - left, half);
						} else {
							topRect = UiHelper.createRectF(left, top, half, -barHeight);
							bottomRect = UiHelper.createRectF(half + left, top, half, -barHeight);
						}
						barFillPaint.setColor(col2);
						canvas.drawRect(topRect, barFillPaint);
						barFillPaint.setColor(color);
						canvas.drawRect(bottomRect, barFillPaint);
						break;
					case Cylinder :
						// Ellipse caps are 30% of the bar width deep and sit half the 3D depth
						// along the bar from its start, with a gradient body between the start and
						// end caps.
						float capW = 6.0F * barWidth / 20.0F;

						float capS = (float) (left + axis3DDepth/2);
						if (!isHorizontalBarChart()) {
							capS = (float) (top - axis3DDepth/2);
						}
						float barW = right - left;
						if (!isHorizontalBarChart()){
							barW = bottom - top;
						}
						float capEnd = capS - capW/2;
						RectF r;
						LinearGradient g;
						if (isHorizontalBarChart()) {
							r = UiHelper.createRectF(capEnd, top, capW, barWidth);
							g = new LinearGradient(r.left, r.top, r.left, r.bottom, col2, color, Shader.TileMode.MIRROR);
						} else {
							r = UiHelper.createRectF(left, capEnd, barWidth, -capW);
							g = new LinearGradient(left, capS, left + barWidth, capS, col2, color, Shader.TileMode.MIRROR);
						}
						barFillPaint.setShader(g);
						canvas.drawArc(r, 0, 360, true, barFillPaint);
						if (isHorizontalBarChart()) {
							r = UiHelper.createRectF(capS, top, barW, barWidth);
							g = new LinearGradient(r.left, r.top, r.left, r.bottom, col2, color, Shader.TileMode.MIRROR);
						} else {
							r = UiHelper.createRectF(left, capS, barWidth, -barW);
							g = new LinearGradient(r.left, bottom, r.right, bottom, col2, color, Shader.TileMode.MIRROR);
						}
						barFillPaint.setShader(g);
						canvas.drawRect(r, barFillPaint);

						capEnd = barW + capS - capW/2;
						if (isHorizontalBarChart()) {
							r = UiHelper.createRectF(capEnd, top, capW, barWidth);
							g = new LinearGradient(r.left, r.top, r.left, r.bottom, col2, color, Shader.TileMode.MIRROR);
						} else {
							r = UiHelper.createRectF(left, capEnd, barWidth, -capW);
							g = new LinearGradient(left, capS, left + barWidth, capS, col2, color, Shader.TileMode.MIRROR);
						}
						barFillPaint.setShader(g);
						canvas.drawArc(r, 0, 360, true, barFillPaint);
						break;
				}

				// The outline is drawn after the fill so it stays visible over shaded styles.
				if (showBarStroke){
					canvas.drawRect(new RectF(left, top, right, bottom), barStrokePaint);
				}
			}
		}
		// Clears the lists so the next fillColorLists call starts at position 0.
		resetColorLists();
	}

	private void resetColorLists() {
		fillColors = new ArrayList();
		strokeColors = new ArrayList();
	}

	/**
	 * For horizontal bar charts, draws the value ruler under the plot: a label, a tick and a
	 * dashed grid line at each step, with a 3D frame for the cylinder style. For other charts,
	 * draws the category labels under the plot, thinned out when too tall for their columns and
	 * turned when too wide.
	 */
	private void drawHorizontalScale(RectF plot, Canvas canvas) {
		Paint labelPaint = new Paint();
		Paint actualPaint = new Paint();
		labelPaint.setTextSize(toPixels(TextSizes.getTinySmallFontSize()));
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setAntiAlias(true);

		//Paint for the cosmetic lines
		actualPaint.setStrokeWidth(2);
		actualPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		actualPaint.setAntiAlias(true);
		String catLabel = getCategoryLabel(0);
		double catheight = measureText(catLabel, labelPaint).height();

		if (isHorizontalBarChart()) {
			//draw the horizontal values and axis
			//draw the ruler
			double scaleStep = getStepSize(minValue, maxValue);
			double value = minValue;
			// Example: range 0..230, step 50 and plot width 500 give a 400 px bar area, 86.96 px
			// per step and 4.6 steps, rounded up to 5. That makes 6 labels from 0 to 250, ending
			// at 434.8 px.
			double numSteps = ceilToStep(scaleStep, maxValue - minValue) / scaleStep;
			int displaySteps = (int) Math.ceil(numSteps);
			double step;
			step = getBarAreaWidth() * scaleStep / (maxValue - minValue);

			// Drops the last step when the ruler would run past the plot width.
			if ((displaySteps * step) > plot.width()) {
				displaySteps--;
			}

			if (axisColor != -1) {
				actualPaint.setColor(axisColor);
			} else {
				actualPaint.setColor(Color.argb(204, 150, 150, 150));
			}

			double axisDepth = 0;
			if (barStyle == Chart.CtrlXYChartBarStyle.Cylinder) {
				axisDepth = axis3DDepth;
				canvas.drawLine((float)(plot.left + axis3DDepth), (float)(plot.bottom - axis3DDepth), (float)(plot.left + axis3DDepth), (float)(plot.bottom - getPlotHeight() - axis3DDepth), actualPaint);
				canvas.drawLine((float)(plot.left+axisDepth), (float)(plot.bottom - axisDepth), plot.right, (float)(plot.bottom - getPlotHeight() - axisDepth), actualPaint);
				canvas.drawLine(plot.left, (float)(plot.bottom - getPlotHeight() - axisDepth), (float)(plot.left + axisDepth), (float)(plot.bottom - getPlotHeight() - axisDepth), actualPaint);
				canvas.drawLine((float)(plot.left+axisDepth), (float)(plot.bottom - getPlotHeight() - axisDepth), plot.right, (float)(plot.bottom - getPlotHeight() - axisDepth), actualPaint);
				canvas.drawLine(plot.right, (float)(plot.bottom - getPlotHeight() - axisDepth), plot.right, (float)(plot.bottom - axisDepth), actualPaint);
				canvas.drawLine(plot.right, (float)(plot.bottom - axisDepth), (float)(plot.right - axisDepth), plot.bottom, actualPaint);
			}

			// The loop is inclusive so the label at the range's upper end is drawn as well.
			for (int i = 0; i < displaySteps + 1; ++i) {

				//put the lines
				if (plotRect.left + i * step > (plotRect.right-10)) {
					break;
				}

				float tx = (float)(plot.left + i * step);
				float ty = (float)(plot.bottom + 3 + 10 + catheight/2);

				int textColor = Color.BLACK;
				if (axisTextColor != -1) {
					textColor = axisTextColor;
				}
				labelPaint.setColor(textColor);
				String label = formatValue(value);
				canvas.drawText(label, tx, ty, labelPaint);

				canvas.drawLine((float)(plot.left + i * step), 1+plot.bottom, (float)(plot.left + i * step), plot.bottom, actualPaint);

				value += scaleStep;
				// No grid line is drawn at i = 0, because the axis line already lies there.
				if (!hideGrid && i > 0) {
					Paint paint = new Paint();
					float[] float1 = {2, 2};
					int color = gridColor;
					if (color == -1) {
						color = Color.LTGRAY;
					}
					paint.setColor(color);
					paint.setPathEffect(new DashPathEffect(float1, 0));
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(1);
					if (barStyle == Chart.CtrlXYChartBarStyle.Cylinder) {
						canvas.drawLine((float)(plot.left+ i * step), plot.bottom,
										(float)(plot.left+ i * step + axisDepth),
										(float)(plot.bottom - axisDepth), paint);
						canvas.drawLine((float)(plot.left + i * step + axisDepth), (float)(plot.bottom - axisDepth), (float)(plot.left + i * step + axisDepth), (float)(plot.bottom - getPlotHeight() - axisDepth), paint);
					} else {

						canvas.drawLine((float) (plot.left + i * step), plot.bottom, (float) (plot.left + i * step), (float) (plot.bottom - getPlotHeight()), paint);
					}
				}

			}
		} else {

			Rect maxCatPixels = measureLongestLabel(labelPaint);
			double colspan = categorySpan(plot.width());

			// When two label heights do not fit in a column, only every seriesDiv-th label is
			// drawn: label height 12 and gap 10 give ceil(24 / 10) = 3, so labels 0, 3, 6 and so
			// on.
			double gap = Math.rint(plot.width() / getDisplayedCount());
			int seriesDiv = 1;
			if (catheight*2 > gap) {
				seriesDiv = (int) Math.ceil((catheight*2)/gap);
			}

			boolean rotledge = false;
			// Labels are turned when the widest one takes more than 80% of the span each labelled
			// category gets.
			if (maxCatPixels.width() > colspan * 0.8) {
				rotledge = true;
			}

			RectF effRect = new RectF();
			for (int h = 0; h < getCategoryCount(); h++) {
				if ((seriesDiv > 1 && h % seriesDiv != 0)) {
					continue;
				}
				double left = plotRect.left + h * gap;
				float top = plotRect.bottom;
				String ledge = getCategoryLabel(h);

				//Double check. Category labels cant be null!
				if (ledge == null) {
					ledge = "" + (h + 1);
				}
				if (ledge.length() > 0) {
					if (axisTextColor != -1) {
						labelPaint.setColor(axisTextColor);
					} else {
						labelPaint.setColor(Color.BLACK);
					}

					if (rotledge) {
						// The turned label ends near the column centre. With box side s, dist = -s
						// and width = s, so the angle works out to -45 degrees and the text rises
						// to the right.
						Rect bounds = measureLabelClamped(ledge);
						effRect = getRotatedLabelBox(bounds);
						float xo = (float)(gap/2 + left - effRect.width());
						float yo = effRect.height() + top;
						double dist = (plotRect.bottom - yo);
						double width = (float)(left + gap/2) - xo;
						double angle = Math.atan(dist/width) * 180 / Math.PI;
						angle = Math.round(angle);
						canvas.save();
						canvas.rotate((float)angle, xo, yo);
						canvas.drawText(ledge, xo, yo, labelPaint);
						canvas.restore();
					} else {
						// Unturned labels are centred in their column, 10 px plus half the label
						// height below the axis.
						canvas.drawText(ledge, (float)(left + gap / 2), (float)(plot.bottom + 10 + catheight/2), labelPaint);
					}
				}
			}
		}
	}

	private RectF getRotatedLabelBox(Rect bounds) {
		// Side of the square a label turned 45° occupies: its clamped width times cos 45°; a 200
		// px label is clamped to 115, giving about 81.3 px.
		double side = (bounds.width() > labelMaxWidth ? labelMaxWidth : bounds.width());
		side *= Math.cos(Math.PI / 4);
		return new RectF(0, 0, (float)side, (float)side);
	}
	
	private Rect measureLongestLabel(Paint labelPaint) {
		// Returns the bounds of the widest label, or an empty Rect when there are no categories or
		// all labels are empty.
		Rect maxCatPixels = new Rect();
		for (int h = 0; h < getCategoryCount(); h++) {
			String name = getCategoryLabel(h);
			Rect measuredText = measureTextBounds(name, labelPaint);
			if (measuredText.width() > maxCatPixels.width()) {
				maxCatPixels = measuredText;
			}
		}
		return maxCatPixels;
	}

	/**
	 * Draws the left-side scale. Horizontal bar charts get one right-aligned category label per
	 * row, with an empty label shown as its 1-based number. Other charts get the value ruler with
	 * labels, ticks and dashed grid lines, plus a 3D back frame for the cylinder style.
	 */
	private void drawAxes(RectF plot, Canvas canvas) {

		Paint labelPaint = UiHelper.createPaintWithSize(dpToPx(12));
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setTextAlign(Paint.Align.RIGHT);

		//Paint for the cosmetic lines
		Paint actualPaint = new Paint();
		actualPaint.setStrokeWidth(2);
		actualPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		actualPaint.setAntiAlias(true);

		if (isHorizontalBarChart()) {
			double step = (double) plot.height() / getDisplayedCount();
			double labelHeight = measureText(getCategoryLabel(0), labelPaint).height();

			// This works out to plot.top, since the rows divide the plot height; pos centres each
			// label in its row.
			double top = plot.bottom - getDisplayedCount() * step;
			if (axisColor != -1) {
				actualPaint.setColor(axisColor);
			} else {
				actualPaint.setColor(Color.argb(204, 150, 150, 150));
			}
			for (int i = 0; i < getCategoryCount(); i++) {
				double pos = i * step + top + ((step - labelHeight) / 2);
				String categoryLabel = getCategoryLabel(i);
				if (StringUtils.isEmpty(categoryLabel)) {
					categoryLabel = "" + (i+1);
				}
				int textColor = Color.BLACK;
				if (axisTextColor != -1) {
					textColor = axisTextColor;
				}
				labelPaint.setColor(textColor);
				canvas.drawText(categoryLabel, plot.left - 15, (float)(labelHeight / 2 + pos), labelPaint);
				canvas.drawLine(plot.left - 3, (float)(labelHeight / 2 + pos), plot.left, (float)(pos + labelHeight / 2), actualPaint);
			}
		} else {
			//draw the vertical values and axis
			//draw the ruler
			double scaleStep = getStepSize(minValue, maxValue);
			double numSteps = ceilToStep(scaleStep, maxValue - minValue) / scaleStep;
			int displaySteps = (int) Math.ceil(numSteps);
			double step;
			// Pixels per step use the bar area, 80% of the plot height, so the upper 20% stays
			// free for the touch popup that drawTouchBox puts there.
			step = getBarAreaHeight() * scaleStep / (maxValue - minValue);
			double value = minValue;
			double points = step * displaySteps;
			if (points > getPlotHeight()) {
				displaySteps--;
			}

			if (axisColor != -1) {
				actualPaint.setColor(axisColor);
			} else {
				actualPaint.setColor(Color.argb(204, 150, 150, 150));
			}

			// One label height, taken from the top value, centres every label on its tick.
			double labelHeight = measureText(formatValue(maxValue), labelPaint).height();

			Paint axisPaint = null;
			if (barStyle == Chart.CtrlXYChartBarStyle.Cylinder) {
				axisPaint = new Paint();
				axisPaint.setStrokeWidth(1);
				axisPaint.setColor(Color.BLACK);
				canvas.drawLine((float)(plot.left + axis3DDepth), (float)(plot.bottom - axis3DDepth), (float)(plot.left + axis3DDepth), (float)(plot.bottom - getPlotHeight() - axis3DDepth), axisPaint);
				canvas.drawLine(plot.left, (float)(plot.bottom - getPlotHeight()), (float)(plot.left + axis3DDepth), (float)(plot.bottom - getPlotHeight() - axis3DDepth), axisPaint);
				canvas.drawLine((float)(plot.left + axis3DDepth), (float)(plot.bottom - getPlotHeight() - axis3DDepth), (float)(plot.right - axis3DDepth), (float)(plot.bottom - getPlotHeight() - axis3DDepth), axisPaint);
				canvas.drawLine((float)(plot.right - axis3DDepth), (float)(plot.bottom - getPlotHeight() - axis3DDepth), (float)(plot.right - axis3DDepth), (float)(plot.bottom - axis3DDepth), axisPaint);
			}
			
			for (int i = 0; i < displaySteps + 1; ++i) {
				int textColor = Color.BLACK;
				if (axisTextColor != -1) {
					textColor = axisTextColor;
				}
				labelPaint.setColor(textColor);
				String label = formatValue(value);
				canvas.drawText(label, plot.left - 10.0F, (float)(plot.bottom - i * step + labelHeight / 2), labelPaint);

				//draw a step
				canvas.drawLine(plot.left - 3, (float)(plot.bottom - i * step), plot.left, (float)(plot.bottom - i * step), actualPaint);

				value += scaleStep;
				if (!hideGrid && i > 0) {
					Paint paint = new Paint();
					float[] float1 = {2, 2};
					paint.setColor(gridColor != -1 ? gridColor : Color.LTGRAY);
					paint.setPathEffect(new DashPathEffect(float1, 0));
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(1);
					if (barStyle == Chart.CtrlXYChartBarStyle.Cylinder) {
						canvas.drawLine(plot.left, (float)(plot.bottom - i * step), (float)(plot.left + axis3DDepth), (float)(plot.bottom - i * step - axis3DDepth), paint);
						canvas.drawLine((float)(plot.left + axis3DDepth), (float)(plot.bottom - i * step - axis3DDepth), (float)(plot.left + axis3DDepth), (float)(plot.bottom - i * step - axis3DDepth), paint);
						canvas.drawLine((float)(plot.left + axis3DDepth), (float)(plot.bottom - i * step - axis3DDepth), (float)(plot.right - axis3DDepth), (float)(plot.bottom - i * step - axis3DDepth), paint);
					} else {
						canvas.drawLine(plot.left, (float)(plot.bottom - i * step), plot.right, (float)(plot.bottom - i * step), paint);
					}
				}

			}
		}
	}

	//Draw the lines and their points
	private void drawLines(RectF plot, com.pelrizo.java.util.Sequence indices, Canvas canvas) 
	{
		// Draws each line-type series in two passes. The first fills the area between the series
		// and the zero line and strokes the line through the category centres; scatter and bubble
		// series are skipped there. The second draws the points: for scatter and bubble series
		// always, and for line series when point colours exist, but then only at selected
		// categories or when there is a single category.
		int seriesCount = indices.count();
		int categoryCount = getDisplayedCount();
		float maxValueSize;
		float axisEndX;

		//Specifiy the scale of the left side axis of a line chart
		maxValueSize = (float) (Math.abs(minValue) * getBarAreaHeight() / (maxValue - minValue));
		float starty = plot.left;
		float startx = plot.bottom - maxValueSize;
		axisEndX = (float) (getBarAreaHeight() - maxValueSize);

		//Calculate width of each category
		float dotWidth = plot.width() / categoryCount;

		// Points sit at category centres, at plot.left + dotWidth / 2 + i × dotWidth.
		float x = starty + dotWidth / 2;

		if (lineStyle == Chart.CtrlXYChartLineStyle.Pattern && (patternBitmap == null || patternBitmap.isRecycled())) {
			patternBitmap = UiHelper.loadBitmap("line_chart_fill_pattern", ((ChannelApplication)getContext().getApplicationContext()).getChannelInstance().getSession());
		}

		//Store the fill/stroke colors
		fillColorLists(indices, Color.GRAY);

		//Draw the lines
		float posY1, posY2;
		float buffer = 0;
		for (int seriesi = 0; seriesi < seriesCount; seriesi++) {
			Chart.ChartType type = (Chart.ChartType) seriesTypes.get(((Integer) indices.get(seriesi)).intValue());
			if (type == Chart.ChartType.Scatter || type == Chart.ChartType.Bubble) {
				continue;
			}

			int ser = (Integer) indices.get(seriesi);
			// buffer is the sum of the earlier drawn series' first scaled values, so in a stacked
			// chart the first point sits on top of them; later points add the earlier series'
			// values at the same category through stackvalue.
			float value1 = (float) (getValueAt(ser, 0) * axisEndX / maxValue);
			posY1 = startx - value1 - buffer;

			Path linesPath = new Path();
			Path linePath = new Path();
			linesPath.moveTo(x, posY1);
			linePath.moveTo(x, posY1);

			Paint linePaint = new Paint();
			linePaint.setStrokeWidth(strokeSize);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setAntiAlias(true);
			int color = (Integer) strokeColors.get(seriesi);
			linePaint.setColor(color);
			posY2 = 0;
			for (int i = 1; i < categoryCount; i++) {
				double stackvalue = 0;
				if (isStackedChart() && seriesi > 0) {
					for (int s=0; s<seriesi; s++) {
						int r = (Integer) indices.get(s);
						stackvalue += getValueAt(r, i) * axisEndX / maxValue;
					}
				}
				double value2 = startx - (float) (getValueAt(ser, i) * axisEndX / maxValue) - stackvalue;
				posY2 = (float) value2;
				x = x + dotWidth;
				linesPath.lineTo(x, posY2);
				linePath.lineTo(x, posY2);
			} 

			// linePath stays an open polyline for the stroke, while linesPath goes on below to
			// enclose the area.
			linePath.setLastPoint(x, posY2);

			// Closes the area down to the zero line under the last category, back along it to the
			// first category, and up to the first point.
			linesPath.lineTo(dotWidth / 2 + starty + (categoryCount - 1) * dotWidth, startx);

			linesPath.lineTo(dotWidth / 2 + starty, startx);
			linesPath.lineTo(dotWidth / 2 + starty, posY1);

			//Draw the fill
			Paint fillPaint = new Paint();
			fillPaint.setStrokeWidth(0);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAntiAlias(true);

			if (lineStyle == Chart.CtrlXYChartLineStyle.Gradient) {
				int c = (Integer) fillColors.get(seriesi);
				// The gradient fades the fill colour from alpha 178 at the plot bottom to alpha 51
				// at the top.
				int start = Color.argb(178, Color.red(c), Color.green(c), Color.blue(c));
				int end = Color.argb(51, Color.red(start), Color.green(start), Color.blue(start));
				LinearGradient gradient = new LinearGradient(plot.left, plot.top, plot.left, plot.bottom, end, start, Shader.TileMode.MIRROR);
				fillPaint.setShader(gradient);
			} else if (lineStyle == Chart.CtrlXYChartLineStyle.Pattern) {
				BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				fillPaint.setShader(shader);
			}
			//Close the path and draw it
			linesPath.close();
			canvas.drawPath(linesPath, fillPaint);
			canvas.drawPath(linePath, linePaint);

			// x is reset so the next series starts again at the first category.
			x = starty + dotWidth / 2;

			if (isStackedChart()) {
				buffer += value1;
			}
		}

		//Draw each series ring on top of the last
		for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
			Paint ellipsePaint = new Paint();
			ellipsePaint.setStrokeWidth(0);
			ellipsePaint.setStyle(Paint.Style.FILL);
			Chart.ChartType type = (Chart.ChartType) seriesTypes.get(((Integer) indices.get(seriesIndex)).intValue());

			if (lineChartPointColors.count() > 0 || (type == Chart.ChartType.Scatter || type == Chart.ChartType.Bubble)) {

				// In a bubble chart the series after the first hold the bubble sizes, so the point
				// pass ends after the first series.
				if (type == Chart.ChartType.Bubble && seriesIndex > 0) {
					break;
				}
				int ser = (Integer) indices.get(seriesIndex);
				x = starty + dotWidth / 2;

				for (int catIndex = 0; catIndex < categoryCount; catIndex++) {
					//Draw the current item ellipse
					buffer = 0;
					if (isStackedChart() && seriesIndex > 0) {
						for (int s=0; s<seriesIndex; s++) {
							int r = (Integer) indices.get(s);
							buffer += getValueAt(r, catIndex) * axisEndX / maxValue;
						}
					}
					float y = startx - (float) (getValueAt(ser, catIndex) * axisEndX / maxValue) - buffer;

					//If the item is touched then show the touch indicators
					int fillColor = -1;
					boolean isSelected = false;
					// A single touch selects its own category, and a range selects only its two
					// end categories. With no touch each point gets its own colour, or the series
					// fill, with scatter and bubble points at alpha 230.
					if (firstTouchIndex == secondTouchIndex && firstTouchIndex >= 0) {
						if (firstTouchIndex == catIndex) {
							if (lineChartPointSelectedColors.count() > 0) {
								fillColor = (Integer) lineChartPointSelectedColors.get(ser);
							}
							isSelected = true;
						}
					} else if(firstTouchIndex != secondTouchIndex && firstTouchIndex >= 0 && secondTouchIndex >= 0) {
						int f = firstTouchIndex;
						int l = secondTouchIndex;
						if (firstTouchIndex >= secondTouchIndex) {
							f = secondTouchIndex;
							l = firstTouchIndex;
						}
						if (catIndex == f || catIndex == l) {
							if (lineChartPointSelectedColors.count() > 0) {
								fillColor = (Integer) lineChartPointSelectedColors.get(ser);
							}
							isSelected = true;
						}
					} else {
						//Make the scatter and bubble circles slightly translucent
						fillColor = lineChartPointColors.count() > ser ? (Integer) lineChartPointColors.get(ser) : (Integer) fillColors.get(seriesIndex);
						if (type == Chart.ChartType.Scatter || type == Chart.ChartType.Bubble) {
							fillColor = Color.argb(230, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));
						}
					}
					if (fillColor != -1) {
						ellipsePaint.setColor(fillColor);
					} else {
						// Without a selected colour the point colour at ser is used, or the
						// series fill colour when there is none. The fallback uses 164/255 opacity.
						fillColor = lineChartPointColors.count() > ser ? (Integer) lineChartPointColors.get(ser) : (Integer) fillColors.get(seriesIndex);
						ellipsePaint.setColor(Color.argb(164, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
					}
					if (lineChartPointSize == 0) {
						lineChartPointSize = 4;
					}
					float pointSize = lineChartPointSize;
					// The bubble radius comes from the next series' value at this category, scaled
					// like a height, halved and cut to 80%. A size of 20 with axisEndX 256 and max
					// 40 gives 20 × 256 / 40 / 2 × 0.8 = 51.2, passed to dpToPx as 51.
					if (isBubbleChart() && seriesCount > 1) {
						pointSize = (float) (getValueAt(((Integer) indices.get(seriesIndex)).intValue() + 1, catIndex) * axisEndX / maxValue / 2 * 0.8);
					}
					// Line series with point colours show points only where selected or when there
					// is a single category; scatter and bubble series always show them.
					if (categoryCount == 1 || isSelected || type == Chart.ChartType.Scatter || type == Chart.ChartType.Bubble) {
						canvas.drawCircle(x, y, dpToPx((int) pointSize), ellipsePaint);
					}
					//Proceed to the next X
					x = x + dotWidth;
				}
			}
		}
		resetColorLists();
	}

	
	/**
	 * Width of the left value labels: the wider of the minValue label and the label of the last
	 * step, plus 10 dp. Here the step count is rounded to the nearest whole number, so 4.6 steps
	 * of 50 give the label "250". It reads the step from plotRect, which drawChartContents sets to
	 * the whole bounds beforehand.
	 */
	private double measureAxisLabelWidth(Paint paint){
		double scaleStep = getStepSize(minValue, maxValue);
		double numSteps = ceilToStep(scaleStep, maxValue-minValue) / scaleStep;
		int displaySteps = (int) Math.rint(numSteps);
		String firstValue = formatValue(minValue);
		String lastValue = formatValue(scaleStep * displaySteps);
		double beginWidth = measureText(firstValue, paint).width() + dpToPx(10);
		double endWidth = measureText(lastValue, paint).width() + dpToPx(10);
		return endWidth > beginWidth ? endWidth : beginWidth;
	}
	
	private void drawChartContents(Canvas canvas) {

		int effSeriesCount = seriesCount;
		seriesCount = 1;
		// The sizing helpers below read plotRect, so it holds the whole bounds until the real plot
		// rectangle is known.
		plotRect = bounds;
		seriesCount = effSeriesCount;
		drawChartTitle(bounds, canvas);
		double effChartWidth = 0;
		// The left margin holds the category labels for horizontal bar series and the value labels
		// otherwise.
		if (showVerticalScale) {
			if (hasHorizontalBarSeries) {
				effChartWidth = measureLongestLabel(UiHelper.createPaintWithSize(dpToPx(12))).width();
			} else {
				effChartWidth = measureAxisLabelWidth(UiHelper.createPaintWithSize(dpToPx(12)));
			}
		}
		int effChartHeight = 0;
		// The bottom margin is the turned-label box plus 50 dp when labels must turn, else 30 dp,
		// using the same 80% rule as drawHorizontalScale.
		if (showHorizontalScale) {
			Rect measureText2 = measureLongestLabel(UiHelper.createPaintWithSize(dpToPx(12)));
			double colspan = categorySpan(plotRect.width() - padding*2 - effChartWidth);
			boolean needrot = measureText2.width() > colspan * 0.8;
			if (needrot) {
				RectF ebox = getRotatedLabelBox(measureText2);
				effChartHeight = (int) (ebox.height()+dpToPx(50));
			} else {
				effChartHeight = dpToPx(30);
			}
		}
		// The top margin is the title height plus one and a half paddings plus the title
		// underline.
		float topMargin = getTitleBounds().height() + getPadding() + getPadding()/2 + getUnderlineHeight();
		RectF newPlotRect = UiHelper.createRectF((float)(plotRect.left + getPaddingLeft() + effChartWidth),
				topMargin + plotRect.top,
				(float)(plotRect.width() - (effChartWidth + getPaddingRight() + getPaddingLeft())),
				plotRect.height() - (effChartHeight + topMargin));
		plotRect = null;
		plotRect = newPlotRect;
		//If atleast one series exists
		if (seriesCount > 0) {
			// The 3D floor edge is drawn first so the axes and bars cover it.
			if (barStyle == Chart.CtrlXYChartBarStyle.Cylinder) {
				if (isBarChart()) {
					drawCylinderBase(canvas);
				}
			}

			if (!hideHorizontalAxis) {
				//Draw the horizontal axis
				Paint axisPaint = new Paint();
				if (axisColor != -1) {
					axisPaint.setColor(axisColor);
				} else {
					axisPaint.setColor(Color.argb(204, 150, 150, 150));
				}
				axisPaint.setStrokeWidth(2);
				axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				axisPaint.setAntiAlias(true);
				double wd;
				if (barStyle == Chart.CtrlXYChartBarStyle.Cylinder && isHorizontalBarChart()) {
					// Horizontal cylinder bars shorten the bottom axis by the 3D depth so it meets
					// the back frame.
					wd = plotRect.width()-axis3DDepth;
				} else {
					wd = plotRect.width();
				}
				canvas.drawLine(plotRect.left, plotRect.bottom, (float)(wd + plotRect.left), plotRect.bottom, axisPaint);


				// && binds before ||: the scale appears when the bounds are over 200 px tall, or
				// for horizontal bar charts with the grid shown.
				if (showHorizontalScale && bounds.height() > 200 
						|| showHorizontalScale && !hideGrid && isHorizontalBarChart()) {
					drawHorizontalScale(plotRect, canvas);
				}
			}

			if (!hideVerticalAxis) {
				Paint axisPaint = new Paint();
				if (axisColor != -1) {
					axisPaint.setColor(axisColor);
				} else {
					axisPaint.setColor(Color.argb(204, 150, 150, 150));
				}
				axisPaint.setStrokeWidth(2);
				axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				axisPaint.setAntiAlias(true);
				//draw the left axis
				canvas.drawLine(plotRect.left, plotRect.top, plotRect.left, plotRect.bottom, axisPaint);
				if (showVerticalScale) {
					drawAxes(plotRect, canvas);
				}
			}

			// Bars come before lines so lines and points are drawn over them, and the touch box
			// comes last so it covers both.
			com.pelrizo.java.util.Sequence barIndices = getSeriesIndices(Chart.ChartType.Bar);
			drawBars(plotRect, barIndices, canvas);

			drawLines(plotRect, getSeriesIndices(Chart.ChartType.Line), canvas);

			if (drawTouch && firstTouchIndex >= 0 && secondTouchIndex >= 0) {
				drawTouchBox(plotRect, getSeriesIndices(Chart.ChartType.Bar),
						canvas);
			}

		} else {
			// With no series only the title and the not-available text are drawn, over the whole
			// bounds.
			plotRect = bounds;
			drawChartTitle(bounds, canvas);

			drawNotAvailableText(bounds, canvas);
		}
	}

	/**
	 * Draws the floor edge of the cylinder style: a diagonal from the base corner up by the 3D
	 * depth, then an edge parallel to the base axis offset by the same depth.
	 */
	private void drawCylinderBase(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.LTGRAY);
		PointF pnt1;
		PointF pnt2;
		if (isHorizontalBarChart()) {
			pnt1 = new PointF(plotRect.left, (float)(plotRect.bottom - getPlotHeight()));
			pnt2 = new PointF(plotRect.left, plotRect.bottom);
		} else {
			pnt1 = new PointF(plotRect.left, plotRect.bottom);
			pnt2 = new PointF(plotRect.right, plotRect.bottom);
		}
		canvas.drawLine(pnt1.x, pnt1.y, (float)(pnt1.x + axis3DDepth), (float)(pnt1.y - axis3DDepth), paint);
		if (isHorizontalBarChart()) {
			canvas.drawLine((float)(pnt1.x + axis3DDepth), (float)(pnt1.y - axis3DDepth), (float)(pnt2.x + axis3DDepth), (float)(pnt2.y - axis3DDepth), paint);
		} else {
			canvas.drawLine((float)(pnt1.x + axis3DDepth), (float)(pnt1.y - axis3DDepth), (float)(pnt2.x - axis3DDepth), (float)(pnt2.y - axis3DDepth), paint);
		}
	}
	
	/**
	 * Measures at the tiny font size; when either side exceeds 115 × 85 the whole 115 × 85 box is
	 * returned, so a 200 × 20 label gives 115 × 85.
	 */
	private Rect measureLabelClamped(String s) {
		Rect bounds = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(toPixels(TextSizes.getTinySmallFontSize()));

		bounds = measureText(s, paint);
		Rect maxSize = new Rect(0, 0, labelMaxWidth, labelMaxHeight);
		if (bounds.width() > maxSize.width() || bounds.height() > maxSize.height()) {
			bounds = maxSize;
		}
		return bounds;
	}
	
	private double getPlotHeight() {
		return plotRect.height();
	}
	
	/**
	 * Bars and lines use 80% of the plot height, leaving the top 20% for the popup.
	 */
	private double getBarAreaHeight(){
		return getPlotHeight() * 0.8;
	}
	
	private double getBarAreaWidth() {
		// Only horizontal bar charts keep 20% of the width in reserve; other charts use the full
		// width.
		return isHorizontalBarChart()?plotRect.width() * 0.8:plotRect.width();
	}
	
	//Returns the minimum (never above zero) and the maximum value of the chart data.
	private com.pelrizo.java.util.Sequence getValueRange() {
		com.pelrizo.java.util.Sequence valueMatrix = new ArrayList();
		double minVal, maxVal;
		// With no series or nothing displayed a one-element list [0] is returned; setChartData
		// reads the range only for non-empty data.
		boolean nullCondition = seriesCount == 0 || getDisplayedCount() == 0;
		if (nullCondition) {
			valueMatrix.add(0);
			return valueMatrix;
		}

		// In a stacked chart each candidate is one category's total over all series.
		// Both min and max start from the first raw value, getValueAt(0, 0).
		if (isStackedChart()) {
			minVal = maxVal = getValueAt(0, 0);
			for (int i = 0; i < getDisplayedCount(); i++) {
				double sum = 0;
				for (int j = 0; j < seriesCount; j++) {
					double value = getValueAt(j, i);
					sum += value;
				}
				minVal = sum < minVal ? sum : minVal;
				maxVal = sum > maxVal ? sum : maxVal;
			}
			minVal = minVal > 0 ? 0 : minVal;
		} else {
			// Non-stacked charts use every raw value: {5, 12, 3} gives min 0 after the clamp and
			// max 12, while {-4, -2} gives min -4 and max -2, because max is not clamped.
			minVal = maxVal = getValueAt(0, 0);
			for (int i = 0; i < seriesCount; i++) {
				for (int j = 0; j < getDisplayedCount(); j++) {
					double value = getValueAt(i, j);
					minVal = value < minVal ? value : minVal;
					maxVal = value > maxVal ? value : maxVal;
				}
			}
			minVal = minVal > 0 ? 0 : minVal;
		}

		valueMatrix.add(Double.valueOf(minVal));
		valueMatrix.add(Double.valueOf(maxVal));
		return valueMatrix;
	}

	private boolean isLineType(Chart.ChartType type) {
		return type == Chart.ChartType.Line || type == Chart.ChartType.StackedArea || type == Chart.ChartType.Scatter || type == Chart.ChartType.Bubble;
	}
	private boolean isBarType(Chart.ChartType type) {
		return type == Chart.ChartType.Bar || type == Chart.ChartType.HorizontalBar || type == Chart.ChartType.HorizontalStackedBar || type == Chart.ChartType.StackedBar;
	}
	/**
	 * Returns the positions in seriesTypes whose type belongs to the requested family, Bar or
	 * Line; any other type gives an empty list. These positions are series numbers, as getValueAt
	 * takes them.
	 */
	private com.pelrizo.java.util.Sequence getSeriesIndices(Chart.ChartType type) {
		com.pelrizo.java.util.Sequence list = new ArrayList();
		for (int i=0; i<seriesTypes.count(); i++) {
			Chart.ChartType check = (Chart.ChartType) seriesTypes.get(i);
			if ((type == Chart.ChartType.Bar && isBarType(check)) || (type == Chart.ChartType.Line && isLineType(check))) {
				list.add(i);
			}
		}
		return list;
	}

	public void setFirstTouchPoint(PointF p) {
		// A negative coordinate only clears the index; the last stored point is kept.
		if (p.x < 0 || p.y < 0) {
			firstTouchIndex = -1;
			return;
		}
		// Column index = floor(x / column width), capped at the last column. Plot width 600, 6
		// columns and x 250 give 2; x 600 gives 6, capped to 5. Horizontal bars use y less
		// plotRect.top instead.
		firstTouchPoint = new PointF(Math.max(Math.min(p.x, plotRect.width()), 0), p.y);
		
		double n = getDisplayedCount();
		if (isHorizontalBarChart()) {
			firstTouchIndex = (int) Math.min((firstTouchPoint.y - plotRect.top) / (plotRect.height() / n), n - 1);
		} else {
			firstTouchIndex = (int) Math.min(firstTouchPoint.x / (plotRect.width() / n), n - 1);
		}
	}

	public void setSecondTouchPoint(PointF p) {
		// Same mapping as setFirstTouchPoint, for the other end of the range.
		if (p.x < 0 || p.y < 0) {
			secondTouchIndex = -1;
			return;
		}
		secondTouchPoint = new PointF(Math.max(Math.min(p.x, plotRect.width()), 0), p.y);
		
		double n = getDisplayedCount();
		if (isHorizontalBarChart()) {
			secondTouchIndex = (int) Math.min((secondTouchPoint.y - plotRect.top) / (plotRect.height() / n), n - 1);
		} else {
			secondTouchIndex = (int) Math.min(secondTouchPoint.x / (plotRect.width() / n), n - 1);
		}
	}

	@Override
	public void setChartData(com.pelrizo.java.util.Sequence data) {
		super.setChartData(data);
		// Null or empty data keeps the previous range. The values go through toString, so both the
		// Integer placeholder and Double entries parse.
		if (data != null && data.count() > 0) {
			com.pelrizo.java.util.Sequence range = getValueRange();
			minValue = Double.valueOf(range.get(0).toString());
			maxValue = Double.valueOf(range.get(1).toString());
		}
	}

	@Override
	protected void drawContent(Canvas canvas) {
		drawChartContents(canvas);
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Drops the drawable's callback and recycles both bitmaps; the fields are nulled so
		// drawTouchBox and drawLines load them again if the view draws later.
		if (touchBoxDrawable != null) {
			touchBoxDrawable.setCallback(null);
		}
		if (touchTipBitmap != null) {
			touchTipBitmap.recycle();
		}
		if (patternBitmap != null) {
			patternBitmap.recycle();
		}
		touchBoxDrawable = null;
		touchTipBitmap = null;
		patternBitmap = null;
	}
	
	public boolean getAdjustHorizontalAxisTextSize() {
		return adjustHorizontalAxisTextSize;
	}
	
	public void setAdjustHorizontalAxisTextSize(boolean adjustHorizontalAxisTextSize) {
		this.adjustHorizontalAxisTextSize = adjustHorizontalAxisTextSize;
	}
	
	public double getAxis3DDepth() {
		return axis3DDepth;
	}
	
	public void setAxis3DDepth(double axis3dDepth) {
		axis3DDepth = axis3dDepth;
	}

	public boolean getAdjustVerticalAxisTextSize() {
		return adjustVerticalAxisTextSize;
	}
	
	public void setAdjustVerticalAxisTextSize(boolean adjustVerticalAxisTextSize) {
		this.adjustVerticalAxisTextSize = adjustVerticalAxisTextSize;
	}

	public boolean getHideHorizontalAxis() {
		return hideHorizontalAxis;
	}

	public void setHideHorizontalAxis(boolean hideHorizontalAxis) {
		this.hideHorizontalAxis = hideHorizontalAxis;
	}

	public boolean getHideVerticalAxis() {
		return hideVerticalAxis;
	}

	public void setHideVerticalAxis(boolean hideVerticalAxis) {
		this.hideVerticalAxis = hideVerticalAxis;
	}

	public int getAxisColor() {
		return axisColor;
	}

	public void setAxisColor(int axisColor) {
		this.axisColor = axisColor;
	}

	public int getTouchLineColor() {
		return touchLineColor;
	}

	public void setTouchLineColor(int touchLineColor) {
		this.touchLineColor = touchLineColor;
	}

	public int getTouchRectColor() {
		return touchRectColor;
	}

	public void setTouchRectColor(int touchRectColor) {
		this.touchRectColor = touchRectColor;
	}
	
	public boolean getShowHorizontalScale() {
		return showHorizontalScale;
	}
	
	public void setShowHorizontalScale(boolean showHorizontalScale) {
		this.showHorizontalScale = showHorizontalScale;
	}
	
	public boolean getShowVerticalScale() {
		return showVerticalScale;
	}
	
	public void setShowVerticalScale(boolean showVerticalScale) {
		this.showVerticalScale = showVerticalScale;
	}
	
	public Chart.CtrlXYChartLineStyle getLineStyle() {
		return lineStyle;
	}
	
	public void setLineStyle(Chart.CtrlXYChartLineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public com.pelrizo.java.util.Sequence getLineChartPointColors() {
		return lineChartPointColors;
	}
	
	public void setLineChartPointColors(com.pelrizo.java.util.Sequence lineChartPointColor) {
		this.lineChartPointColors = lineChartPointColor;
	}
	
	public int getAxisTextColor() {
		return axisTextColor;
	}
	
	public void setAxisTextColor(int axisTextColor) {
		this.axisTextColor = axisTextColor;
	}
	
	public int getLineChartPointSize() {
		return lineChartPointSize;
	}
	
	public void setLineChartPointSize(int lineChartPointSize) {
		this.lineChartPointSize = lineChartPointSize;
	}
	
	public String getChartUnits() {
		return chartUnits;
	}
	
	public void setChartUnits(String chartUnit) {
		this.chartUnits = chartUnit;
	}
	
	public Chart.CtrlXYChartBarStyle getBarStyle() {
		return barStyle;
	}
	
	public void setBarStyle(Chart.CtrlXYChartBarStyle style) {
		this.barStyle = style;
	}
	
	public int getMaxBarWidth() {
		return maxBarWidth;
	}
	
	public void setMaxBarWidth(int maxWidth) {
		this.maxBarWidth = maxWidth;
	}
	
	public boolean getShowTouchRange() {
		return showTouchRange;
	}
	
	public void setShowTouchRange(boolean showTouchRange) {
		this.showTouchRange = showTouchRange;
	}
	
	public com.pelrizo.java.util.Sequence getLineChartPointSelectedColors() {
		return lineChartPointSelectedColors;
	}
	
	public void setLineChartPointSelectedColors(com.pelrizo.java.util.Sequence lineChartPointSelectedColor) {
		this.lineChartPointSelectedColors = lineChartPointSelectedColor;
	}

	public int getTouchBarColor() {
		return touchBarColor;
	}

	public void setTouchBarColor(int touchBarColor) {
		this.touchBarColor = touchBarColor;
	}


	/**
	 * Sizes a popup from the first value only: at least minLabelWidth wide and 6 px taller than
	 * the text, placed at 0,0.
	 */
	public RectF getTouchPopupRect(Paint paint) {

		RectF r;
		String text = formatValue(getValueAt(0, 0));
		float w = Math.max(minLabelWidth, measureText(text, paint).width());
		float h = measureText(text, paint).height() + 6;
		r = new RectF(0, 0, w, h);
		return r;
	}

	public int getStrokeSize(int i) {
		return strokeSize;
	}

	public void setStrokeSize(int strokeSize) {
		this.strokeSize = strokeSize;
	}

	public boolean getShowBarStroke() {
		return showBarStroke;
	}

	public void setShowBarStroke(boolean showBarStroke) {
		this.showBarStroke = showBarStroke;
	}

	public boolean getHideGrid() {
		return hideGrid;
	}

	public void setHideGrid(boolean hideGrid) {
		this.hideGrid = hideGrid;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = false;
		// Touches are handled here only once a draw has set plotRect and only inside it. x is
		// passed relative to plotRect.left and y as given.
		if (seriesCount > 0 && plotRect != null && plotRect.contains(event.getX(), event.getY())) {
			MotionEvent copy = MotionEvent.obtain(event);
			switch(event.getAction()) {
				// A first finger touches a single category, so both ends get the same point.
				case MotionEvent.ACTION_DOWN:
					setFirstTouchPoint(new PointF(copy.getX(0) - plotRect.left, copy.getY(0)));
					setSecondTouchPoint(new PointF(copy.getX(0) - plotRect.left, copy.getY(0)));
					consume = false;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					setFirstTouchPoint(new PointF(-1, -1));
					setSecondTouchPoint(new PointF(-1, -1));
					consume = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// With several fingers the first and last pointers mark the range; with one,
					// both ends follow it.
					if (event.getPointerCount() > 1) {
						setFirstTouchPoint(new PointF(copy.getX(0) - plotRect.left, copy.getY(0)));
						setSecondTouchPoint(new PointF(copy.getX(copy.getPointerCount() - 1) - plotRect.left, copy.getY(copy.getPointerCount() - 1)));
					} else {
						setFirstTouchPoint(new PointF(copy.getX(0) - plotRect.left, copy.getY(0)));
						setSecondTouchPoint(new PointF(copy.getX(0) - plotRect.left, copy.getY(0)));
					}
					consume = false;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					setSecondTouchPoint(new PointF(copy.getX(copy.getPointerCount()-1) - plotRect.left, copy.getY(copy.getPointerCount()-1)));
					consume = true;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					setSecondTouchPoint(new PointF(-1, -1));
					consume = true;
					break;
				default:
					consume = true;
					break;
			}

			super.onTouchEvent(event);
			// When consume is false, as on down and move, the scroll parent is told not to
			// intercept, so a drag on the chart moves the selection instead of scrolling. Other
			// actions allow interception again.
			getScrollParent().requestDisallowInterceptTouchEvent(!consume);
			// The cache is marked stale so the next draw shows the new selection.
			setCacheValid(false);
			postInvalidate();
			return true;
		}
		// Outside the plot, lifting the last finger clears both ends and lifting another finger
		// clears the second; either redraws, and every event then goes to the base view.
		if (firstTouchPoint == null || !firstTouchPoint.equals(-1, -1) || secondTouchPoint == null || !secondTouchPoint.equals(-1, -1)) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
					setFirstTouchPoint(new PointF(-1, -1));
					setSecondTouchPoint(new PointF(-1, -1));
					setCacheValid(false);
					postInvalidate();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					setSecondTouchPoint(new PointF(-1, -1));
					setCacheValid(false);
					postInvalidate();
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(event);
	}
}
