/*
 * Draws a chart from rows of data: each row is a Dictionary2 that holds a category under
 * categoryKey and numeric values under "value.0", "value.1" and so on, one per series.
 * setChartData derives the category labels, the series count and the value keys. The other helpers
 * supply layout, title, colour, formatting and summing support for drawContent, which is empty
 * here and is the single drawing hook that both onDraw and renderToBitmap reach. onDraw first
 * recomputes bounds and then either draws directly or goes through an owned bitmap cache that is
 * dropped when bounds, data or invalidate change it. A non-empty selectedIndexes shows only those
 * rows in that order, plus a trailing "Other" category when unselectedIndexesTotalValue is
 * nonzero.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.Chart;
import com.pelrizo.more.channel.javaandroid.fields.Chart.ChartType;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.text.DecimalFormat;
import java.util.Enumeration;

public class ChartView extends TextView implements ValueField {
	/**
	 * Maps each raw category name to its formatted text; nothing here clears it, so changing
	 * categoryFormatter later leaves names that were already cached unchanged.
	 */
	protected Dictionary2 categoryNameCache;

	protected ValueFormatter categoryFormatter;
	protected ValueFormatter seriesFormatter;
	protected ValueFormatter valueFormatter;
	
	/**
	 * Maps each double value to its formatted text; it is never cleared, so later changes to
	 * valueFormatter or maxFractionDigits do not affect values that were already cached.
	 */
	protected Dictionary2 valueTextCache;
	
	protected Sequence chartData;
	protected Sequence categoryLabels;
	/**
	 * Holds "value.0" to "value.(seriesCount-1)", rebuilt by setChartData; a series index is a
	 * position in this list.
	 */
	protected Sequence valueKeys;
	protected int seriesCount;
	
	/**
	 * The drawing rectangle in view pixels: set by updateBounds, and swapped out for the duration
	 * of drawWithBounds.
	 */
	protected RectF bounds;
	
	protected Path path;

	protected boolean hasBarSeries;
	protected boolean hasHorizontalBarSeries;
	protected boolean hasStackedSeries;
	protected boolean hasBubbleSeries;
		
	/**
	 * The amount, in 0..255 channel units, that darkenColor subtracts from each of red, green and
	 * blue.
	 */
	protected int gradientColorDarkeningFactor;
	
	protected String categoryKey;

	/**
	 * Owned by this view: it is recycled when replaced in setCacheBitmap, in invalidate and on
	 * detach.
	 */
	protected Bitmap cacheBitmap;
	
	private String notAvailableText;
	
	private ViewGroup scrollParent;
	
	protected boolean initialized = false;
	
	/**
	 * Set by updateBounds when bounds were replaced, and read by applyLayoutParams.
	 */
	private boolean layoutChanged;

	/**
	 * Both stay at -1 until computeBarRects records how far its rectangles reach.
	 */
	protected float contentBottom = -1;
	protected float contentRight = -1;
	
	protected boolean drawTouch = true;

	private boolean cacheValid = false;
	private boolean cacheEnabled = false;
	protected boolean hideChartTitle = false;
	protected Paint chartTitleFont;
	
	private Chart targetChartField = null;
	
	protected boolean hideSeriesLegend = true;
	protected Sequence seriesNames = new ArrayList();

	/**
	 * Stored in pixels, because setPadding converts its dp argument.
	 */
	protected int padding = 0;
	protected int seriesLegendTextColor = Color.WHITE;
	
	protected Sequence seriesTypes = new ArrayList();
	protected Sequence tableLegendValues = new ArrayList();
	protected Paint tableLegendFont = null;
	protected int tableLegendHeaderTextColor = Color.WHITE;
	protected int tableLegendValuesTextColor = Color.WHITE;
	protected Sequence leftTableLegendHeader = new ArrayList();
	protected Sequence topTableLegendHeader = new ArrayList();
	protected boolean showTableLegend = false;

	protected int maxFractionDigits = 0;
	protected int notAvailableTextColor = Color.WHITE;
	protected Sequence seriesFillColors = new ArrayList();
	protected Sequence seriesStrokeColors = new ArrayList();

	protected String chartTitle = "";
	protected int chartTitleColor = Color.WHITE;
	protected int chartTitleUnderlineColor = Color.WHITE;
	protected int underlineHeight = 5;
	protected int underlineOffset = 2;
	protected int touchPopupTextColor = Color.WHITE;
	
	/**
	 * Integer positions into chartData, in display order; an empty list means every row is shown.
	 */
	protected Sequence selectedIndexes = new ArrayList();
	protected double unselectedIndexesTotalValue = 0;
	
	public ChartView(Context context) {
		super(context);
		
		// The view keeps its own cacheBitmap and overrides getDrawingCache, so the platform
		// drawing cache is turned off.
		setDrawingCacheEnabled(false);
		
		categoryNameCache = new Hashtable();
		valueTextCache = new Hashtable();
		
		chartData = new ArrayList();
		categoryLabels = new ArrayList();
		valueKeys = new ArrayList();
		
		// 255 * 0.15 = 38.25 truncates to a darkening amount of 38.
		setGradientColorDarkeningFactor(0.15);
	}

	protected String formatValue(double value) {
		// The null check means each distinct value is formatted at most once; later calls read the
		// cached text.
		if (valueTextCache.get(value) == null) {
			String label = null;
			
			if (valueFormatter != null) {
				label = valueFormatter.format(value);
			} else {
				// maxFractionDigits overrides the pattern's single fraction digit, e.g. 0 turns
				// 3.6 into "4" and 2 turns 3.456 into "3.46".
				DecimalFormat formatter = new DecimalFormat("#.#");
				formatter.setMaximumFractionDigits(maxFractionDigits);
		    	formatter.setMinimumFractionDigits(0);
		        label = formatter.format(value);
			}
			
			valueTextCache.put(value, label);
		}
		
		return (String) valueTextCache.get(value);
	}
	
	/**
	 * Returns 0 for an empty sequence; otherwise measureText keeps the result at least as wide as
	 * "0.00".
	 */
	protected double maxTextWidth(Sequence texts, Paint font) {
		double m = 0;
		
		for (int i = 0; i < texts.count(); i++) {
			m = Math.max(m, measureText((String)texts.get(i), font).width());
		}
		
		return m;
	}
	
	protected Rect measureText(String text, Paint font) {
		Rect bounds = new Rect();
		
		Rect textBounds = UiHelper.measureTextBounds(text, font);
		
		// the result is never narrower than "0.00"
		font.getTextBounds("0.00", 0, "0.00".length(), bounds);

		// When the text is narrower, the "0.00" rectangle is returned, height included, rather
		// than the text's own bounds.
		if (textBounds.width() >= bounds.width()) {
			bounds = textBounds;
		}

		return bounds;
	}
	
	protected void drawWithBounds(Canvas canvas, RectF drawBounds) {
		// drawContent reads the bounds field, so it is swapped in for one pass and then put back
		// so that onDraw layout is unaffected.
		RectF old = bounds;
		bounds = drawBounds;
		drawContent(canvas);
		bounds = old;
	}

	protected void drawContent(Canvas canvas) {
	}
	
	protected void drawChartTitle(RectF bounds, Canvas canvas) {
		if (!hideChartTitle && !StringUtils.isNullOrEmpty(getChartTitle())) {
			Paint titlePaint = new Paint();
			
			// Color.WHITE is the field's default, so it is treated as unset and black is used
			// instead.
			if (chartTitleColor != Color.WHITE) {
				titlePaint.setColor(chartTitleColor);
			} else {
				titlePaint.setColor(Color.BLACK);
			}
	
			titlePaint.setAntiAlias(true);
			
			// A custom font replaces the paint entirely, so the colour chosen above is dropped,
			// and setAntiAlias below modifies the caller's Paint.
			if (chartTitleFont != null) {
				titlePaint = chartTitleFont;
			} else {
				titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
				titlePaint.setTextSize(toPixels(TextSizes.getSmallMediumFontSize()));
			}
			
			titlePaint.setAntiAlias(true);
			
			// The baseline sits at title height plus padding, raised by the underline height and
			// offset in dp; e.g. a 20 px title, padding 0, 5 + 2 dp at density 2 puts it at top +
			// 6.
			canvas.drawText(getChartTitle(), bounds.left, bounds.top + getTitleBounds().height() + getPadding() - dpToPx(getUnderlineHeight() + getUnderlineOffset()) , titlePaint);
			
			int linePaintColor = Color.LTGRAY;
			if (chartTitleUnderlineColor != Color.WHITE) {
				linePaintColor = chartTitleUnderlineColor;
			}
			
			Paint linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setColor(linePaintColor);
			
			// The underline starts at the title's left edge and runs 50 px beyond the measured
			// title width; its thickness is getUnderlineHeight taken as pixels.
			float right = bounds.left + getTitleBounds().width() + 50;
			float top = bounds.top + getTitleBounds().height() + getPadding();
			float left = bounds.left;

			canvas.drawRect(new RectF(left, top, right, top + getUnderlineHeight()), linePaint);
		}
	}
	
	public boolean isBubbleChart() {
		return hasBubbleSeries;
	}

	public boolean isCacheValid() {
		return cacheValid;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	protected int getCategoryCount() {
		return getDisplayedCount();
	}
	
	protected Sequence buildCategoryLabels() {
		Sequence JCLabels = new ArrayList();
		
		int categoryCount = getCategoryCount();
		
		// The "Other" slot was included in the count, so it is removed here and the loop visits
		// only real rows; the label is added after the loop.
		if (selectedIndexes.count() > 0 && unselectedIndexesTotalValue != 0) {
			categoryCount--;
		}

		for (int i = 0; i < categoryCount; i++) {
			// With a selection, this row-i text is replaced on the next lines by the selected
			// row's category, which is cast directly to String.
			String category = toText(((Dictionary2)chartData.get(i)).get(categoryKey));
			
			if (selectedIndexes.count() > 0) {
				category = (String) ((Dictionary2)chartData.get((Integer)selectedIndexes.get(i))).get(categoryKey);
			}
			
			if (!StringUtils.isNullOrEmpty(category)) {
				JCLabels.add(formatCategory(category));
			} else {
				JCLabels.add("");
			}
		}
		
		// Example: selection [4, 1] with other total 12.5 gives a count of 3, labels for rows 4
		// and 1, then the resolved "Other" text.
		if (selectedIndexes.count() > 0 && unselectedIndexesTotalValue != 0) {
			JCLabels.add(ResourceManager.resolveKey("Other"));
		}
		
		return JCLabels;
	}
	
	/**
	 * Scans every key of every row and returns the highest N in "value.N" plus one, so gaps count:
	 * keys value.0 and value.3 give 4 series; no value keys give 0.
	 */
	protected int countValueSeries() {
		int count = 0;
		int max = -1;

		for (int i = 0; i < chartData.count(); i++) {
			Dictionary2 hash = (Dictionary2)chartData.get(i);
			
			Enumeration<String> keys = hash.keys();

			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				
				if (key.startsWith("value.")) {
					String numText = key.substring(key.indexOf(".") + 1);
					// A suffix that is not an integer makes parseInt throw NumberFormatException.
					int num = Integer.parseInt(numText);
					num++;
					
					if (num > max) {
						max = num;
					}
				}
			}
		}
		
		if (max != -1) {
			count = max;
		}
		
		return count;
	}
	
	/**
	 * Example: two selected rows with a nonzero unselected total give 3 categories; with no
	 * selection it is simply the row count.
	 */
	protected int getDisplayedCount() {
		int count = 0;
		
		if (selectedIndexes.count() == 0) {
			count = chartData.count();
		} else {
			count = selectedIndexes.count();
			
			if (unselectedIndexesTotalValue != 0) {
				count++;
			}
		}
		
		return count;
	}
	
	protected double getSeriesTotal(int index) {
		// Sums the series across every displayed category, including the "Other" slot when
		// present; no rows gives 0.
		return sumRange(index, 0, getDisplayedCount() - 1);
	}

	protected boolean hasBubbleSeries() {
		boolean result = false;

		for (int i = 0; i < seriesTypes.count(); i++) {
			if ((ChartType)seriesTypes.get(i) == ChartType.Bubble) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	protected boolean hasHorizontalBarSeries() {
		boolean result = false;

		for (int i = 0; i < seriesTypes.count(); i++) {
			ChartType type = (ChartType)seriesTypes.get(i);
			
			if (type == ChartType.HorizontalBar || type == ChartType.HorizontalStackedBar) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * StackedArea counts as stacked here, but hasBarSeries does not treat it as a bar.
	 */
	protected boolean hasStackedSeries() {
		boolean result = false;

		for (int i = 0; i < seriesTypes.count(); i++) {
			ChartType type = (ChartType)seriesTypes.get(i);
			
			if (type == ChartType.HorizontalStackedBar || type == ChartType.StackedBar || type == ChartType.StackedArea) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	protected boolean hasBarSeries() {
		boolean result = false;

		for (int i = 0; i < seriesTypes.count(); i++) {
			ChartType type = (ChartType)seriesTypes.get(i);
			
			if (type == ChartType.Bar || type == ChartType.HorizontalBar || type == ChartType.HorizontalStackedBar || type == ChartType.StackedBar) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Alpha is kept and each channel is clamped at 0; with amount 38, (200, 30, 100) becomes (162,
	 * 0, 62).
	 */
	protected int darkenColor(int color) {
		int alpha = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		
		return Color.argb(alpha, Math.max(r - gradientColorDarkeningFactor, 0), Math.max(g - gradientColorDarkeningFactor, 0), Math.max(b - gradientColorDarkeningFactor, 0));
	}
	
	protected int dpToPx(int dips) {
		return UiHelper.dpToPxRounded(getContext(), dips);
	}

	/**
	 * The palette repeats by modulo: with 3 colours, series 4 gets colour 1; an empty palette
	 * gives 0, which is fully transparent.
	 */
	public int getSeriesFillColor(int index) {
		int color;
		
		if (seriesFillColors.count() == 0) {
			color = 0;
		} else {
			int colorIndex = index % seriesFillColors.count();
			color = (Integer)seriesFillColors.get(colorIndex);
		}
		
		return color;
	}

	public int getSeriesStrokeColor(int index) {
		int color;
		
		if (seriesStrokeColors.count() == 0) {
			color = 0;
		} else {
			int colorIndex = index % seriesStrokeColors.count();
			color = (Integer)seriesStrokeColors.get(colorIndex);
		}
		
		return color;
	}
	
	/**
	 * Returns one rectangle per series, starting below the title area plus 10 px; when the legend
	 * is shown, the left third of the width is reserved for it.
	 */
	protected RectF[] computeBarRects() {
		RectF[] rect = new RectF[seriesCount];
		
		float x = bounds.left;
		
		if (!hideSeriesLegend) {
			x = x + bounds.width() / 3;
		}
		
		float y = bounds.top + getTitleBounds().height() + getPadding() + getUnderlineHeight() + 10;
		
		contentRight = 0;
		contentBottom = 0;
		
		for (int i = 0; i < seriesCount; i++) {
			// Wider-than-tall bounds lay the series out as side-by-side columns, otherwise as
			// stacked rows; e.g. a width of 900 with the legend shown and 3 series gives columns
			// of (900 - 300) / 3 = 200 starting at x 300.
			if (bounds.width() > bounds.height()) {
				float w = bounds.width() / seriesCount;
				
				if (!hideSeriesLegend) {
					w = (bounds.width() - (bounds.width() / 3)) / seriesCount;
				}
				
				rect[i] = new RectF(x, y, x + w, bounds.height());
				x += w;
				// contentRight and contentBottom record the far edges of the last rectangle; with
				// seriesCount 0 both stay 0.
				contentRight = x;
				contentBottom = bounds.height(); 
			} else {
				float h = bounds.height() / seriesCount;
				rect[i] = new RectF(x, y, bounds.width(), y + h);
				
				if (!hideSeriesLegend) {
					rect[i] = new RectF(x, y, bounds.width() - (bounds.width() / 3), y + h);
				}
				
				y += h;
				contentRight = bounds.width();
				contentBottom = y; 
			}
		}
		
		return rect;
	}
	
	protected void updateBounds() {
		// Requires a View parent and RelativeLayout.LayoutParams; any other kind fails on these
		// casts.
		View parent = (View) getParent();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		
		layoutChanged = false;
		
		RectF testBounds = new RectF(getPaddingLeft(), getPaddingTop(), parent.getWidth() - getPaddingRight() - params.rightMargin, parent.getHeight() - getPaddingBottom() - getPaddingTop());
		
		// Bounds are replaced when none exist yet, when the new rectangle falls outside the old
		// one, or when it shrinks, so any change of size or position drops the cache; an empty old
		// rectangle never contains anything, so it is replaced every time.
		if (bounds == null || !bounds.contains(testBounds)) {
			bounds = testBounds; 
			setCacheValid(false);
			
			layoutChanged = true;
		} else {
			if (testBounds.width() < bounds.width() || testBounds.height() < bounds.height()) {
				bounds = testBounds;
				setCacheValid(false);
				
				layoutChanged = true;
			}
		}
		
	}
	
	protected void applyLayoutParams() {
		if (layoutChanged) {
			// Width matches the parent and height is the bounds height plus vertical padding; the
			// new params carry no margins, so the rightMargin read by updateBounds becomes 0.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) bounds.height()  + getPaddingTop() + getPaddingBottom());
			
			setLayoutParams(params);
		}
	}

	protected Rect getTitleBounds() {
		Rect titleBounds;
		
		// getChartTitle returns "" when the title is hidden, so a hidden title measures as an
		// empty rectangle and takes no layout space.
		if (!StringUtils.isNullOrEmpty(getChartTitle())) {
			Paint titlePaint = new Paint();
	        titlePaint.setAntiAlias(true);
			
			if (chartTitleFont != null) {
				// The font choice matches drawChartTitle, so the measured space agrees with what
				// is drawn.
				titlePaint = chartTitleFont;
			} else {
				titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
				titlePaint.setTextSize(toPixels(TextSizes.getSmallMediumFontSize()));
			}
			
			titleBounds = measureText(getChartTitle(), titlePaint);
		} else {
			titleBounds = new Rect(0, 0, 0, 0);
		}
		
		return titleBounds; 
	}
	
	protected int getTitleAreaHeight() {
		// The underline height is 0 when the title is hidden, but the offset is still added.
		return getTitleBounds().height() + getUnderlineHeight() + getUnderlineOffset();
	}
	
	public boolean isBarChart() {
		return hasBarSeries;
	}

	public boolean isHorizontalBarChart() {
		return hasHorizontalBarSeries;
	}

	public boolean isStackedChart() {
		return hasStackedSeries;
	}
	
	protected String toText(Object object) {
		String text;
		
		if (object instanceof String) {
			text = (String) object;
		} else {
			// A null argument throws NullPointerException here.
			text = object.toString();
		}
		
		return text;
	}
	
	/**
	 * index is a series position in valueKeys; categoryIndex is a display position. E.g. with
	 * selection [4, 1], position 1 reads row 1, and position 2 returns the unselected total even
	 * when that total is 0.
	 */
	public double getValueAt(int index, int categoryIndex) {
		double value;
		
		if (selectedIndexes.count() == 0) {
			value = ValueUtils.toDouble(((Dictionary2)chartData.get(categoryIndex)).get(valueKeys.get(index)));
		}  else {
			if (categoryIndex >= selectedIndexes.count()) {
				value = unselectedIndexesTotalValue;
			} else {
				categoryIndex = (Integer)selectedIndexes.get(categoryIndex);
				value = ValueUtils.toDouble(((Dictionary2)chartData.get(categoryIndex)).get(valueKeys.get(index)));
			}
		}
		
		return value;
	}
	
	public Bitmap renderToBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// The bitmap is filled white and the background drawable is drawn over it before the chart
		// content.
		canvas.drawColor(Color.WHITE);

		Drawable drawable = getResources().getDrawable(DrawableIds.chart_background);
        drawable.setBounds(0, 0, width, height);
        canvas.setDensity(480);
        drawable.draw(canvas);
        
        // Touch drawing is turned off and both legends are forced on for the export; drawTouch is
        // set back to true afterwards, whatever it was before.
        drawTouch = false;
        
        boolean saveHideSeriesLegend = getHideSeriesLegend();
        setHideSeriesLegend(false);
        
        boolean saveShowTableLegend = getShowTableLegend();
        setShowTableLegend(true);
		
		// This draws straight to the bitmap through drawWithBounds, so neither the view's bounds
		// nor its cache are touched.
		drawWithBounds(canvas, new RectF(0, 0, width, height));
		
		drawTouch = true;
		
		setHideSeriesLegend(saveHideSeriesLegend);
		setShowTableLegend(saveShowTableLegend);
		
		return bitmap;
	}
	
	protected void drawNotAvailableText(RectF bounds, Canvas canvas) {
		Paint paint = new Paint();
		
		// White means unset here as well, so black is used instead.
		if (notAvailableTextColor != Color.WHITE) {
			paint.setColor(notAvailableTextColor);
		} else {
			paint.setColor(Color.BLACK);
		}

		paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(toPixels(TextSizes.getSmallFontSize()));

        canvas.drawText(notAvailableText, bounds.centerX(), bounds.centerY(), paint);
	}
	
	protected float toPixels(float sp) {
		return UiHelper.spToPx(getContext(), sp);
	}
	
	public void setCacheBitmap(Bitmap drawingCache) {
		// The previous bitmap is recycled before the new one is adopted, so callers must not keep
		// drawing the old one.
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
		}
		
		cacheBitmap = drawingCache;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public String getChartTitle() {
		// When the title is hidden this returns "", which collapses title measuring and drawing
		// everywhere.
		return !hideChartTitle ? chartTitle : "";
	}

	public int getChartTitleColor() {
		return chartTitleColor;
	}

	public Paint getChartTitleFont() {
		return chartTitleFont;
	}

	public int getChartTitleUnderlineColor() {
		return chartTitleUnderlineColor;
	}

	@Override
	public Bitmap getDrawingCache() {
		// Returns the view's own cache, which may be null or already recycled; onDraw checks for
		// both.
		return cacheBitmap;
	}

	public int getGradientColorDarkeningFactor() {
		return gradientColorDarkeningFactor;
	}

	public boolean getHideChartTitle() {
		return hideChartTitle;
	}

	public boolean getHideSeriesLegend() {
		return hideSeriesLegend;
	}

	public Sequence getLeftTableLegendHeader() {
		return leftTableLegendHeader;
	}
	
	public int getMaxFractionDigits() {
		return maxFractionDigits;
	}

	public String getNotAvailableText() {
		return notAvailableText;
	}

	public int getNotAvailableTextColor() {
		return notAvailableTextColor;
	}

	public int getPadding() {
		return padding;
	}

	public ViewGroup getScrollParent() {
		return scrollParent;
	}

	public Sequence getSelectedIndexes() {
		return selectedIndexes;
	}
	
	public Sequence getSeriesFillColors() {
		return seriesFillColors;
	}
	
	public int getSeriesLegendTextColor() {
		return seriesLegendTextColor;
	}

	public Sequence getSeriesNames() {
		return seriesNames;
	}
	
	public Sequence getSeriesStrokeColors() {
		return seriesStrokeColors;
	}
	
	public Sequence getSeriesTypes() {
		return seriesTypes;
	}
	
	public boolean getShowTableLegend() {
		return showTableLegend;
	}

	public Paint getTableLegendFont() {
		return tableLegendFont;
	}	
	
	public int getTableLegendHeaderTextColor() {
		return tableLegendHeaderTextColor;
	}	
	
	public Sequence getTableLegendValues() {
		return tableLegendValues;
	}
	
	public int getTableLegendValuesTextColor() {
		return tableLegendValuesTextColor;
	}

	public Chart getTargetChartField() {
		return targetChartField;
	}
	
	@Override
	public String getText() {
		return super.getText().toString();
	}

	public Sequence getTopTableLegendHeader() {
		return topTableLegendHeader;
	}
	
	public int getTouchPopupTextColor() {
		return touchPopupTextColor;
	}

	public int getUnderlineHeight() {
		// Returns 0 when the title is hidden, so layouts that use the underline lose that space as
		// well.
		return !hideChartTitle ? underlineHeight : 0;
	}
	
	protected int getUnderlineOffset() {
		return underlineOffset;
	}

	public double getUnselectedIndexesTotalValue() {
		return unselectedIndexesTotalValue;
	}

	@Override
	public Object getValue() {
		// Returns the live sequence, not a copy.
		return chartData;
	}

	@Override
	public void invalidate() {
		// Dropping the bitmap and the valid flag makes the next onDraw draw into a new cache
		// bitmap.
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		
		cacheValid = false;
		
		super.invalidate();
	}
	
	protected String getCategoryLabel(int index) {
		return (String) categoryLabels.get(index);
	}

	protected int countSeriesValues(int seriesIndex) {
		int count = 0;
		
		// Without a selection, only rows containing this series' key are counted; with one, every
		// displayed category counts, the "Other" slot included.
		if (selectedIndexes.count() == 0) {
			String key = (String) valueKeys.get(seriesIndex);
			
			for (int i = 0; i < chartData.count(); i++) {
				Dictionary2 hash = (Dictionary2)chartData.get(i);
				
				if (hash.contains(key)) {
					count++;
				}
			}
		} else {
			count = getDisplayedCount();
		}
		
		return count;
	}

	/**
	 * Returns null when there is no selection, when the position is the "Other" slot, or when the
	 * selected row lies past the end of the data.
	 */
	protected String getSelectedKey(int index) {
		if (selectedIndexes.count() > 0) {
			if (index < selectedIndexes.count()) {
				int dataIndex = (Integer)selectedIndexes.get(index);
				
				if (dataIndex < chartData.count()) {
					return (String) ((Dictionary2)chartData.get(dataIndex)).get(categoryKey);
				}
			}
		}
		
		return null;
	}

	protected String formatCategory(String categoryName) {
		// If the formatter returns null, nothing is effectively cached and the name is formatted
		// again on every call.
		if (categoryNameCache.get(categoryName) == null) {
			String name = null;
			
			if (categoryFormatter != null) {
				name = categoryFormatter.format(categoryName);
			} else {
				name = categoryName;
			}
			
			categoryNameCache.put(categoryName, name);
		}
		
		return (String) categoryNameCache.get(categoryName);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The bitmap is recycled but the reference is kept; onDraw sees isRecycled() and rebuilds
		// it after reattachment.
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
		}
		
		super.onDetachedFromWindow();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Bounds are updated first so that a resize can mark the cache invalid before the branch
		// below chooses a path.
		updateBounds();
		
		if (!isCacheEnabled()) {
			drawContent(canvas);
		} else {
			// The cache is rebuilt when it has been marked invalid, is missing, or was recycled,
			// for example by onDetachedFromWindow.
			if (!isCacheValid() || (getDrawingCache() == null || getDrawingCache().isRecycled())) {
				if (getDrawingCache() != null && !getDrawingCache().isRecycled()) {
					getDrawingCache().recycle();
				}
				
				// The size is truncated to whole pixels; a width or height under 1 px makes
				// Bitmap.createBitmap throw IllegalArgumentException.
				Bitmap bitmap = Bitmap.createBitmap((int)bounds.width(), (int)bounds.height(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				drawContent(c);
				canvas.drawBitmap(bitmap, null, bounds, new Paint());
				setCacheBitmap(bitmap);
				setCacheValid(true);
			} else {
				canvas.drawBitmap(getDrawingCache(), null, bounds, new Paint());
			}
		}
	}

	/**
	 * Sums series index over display positions x to y inclusive. Rows without the key are skipped.
	 * Positions past the selection add the unselected total once, e.g. selection [4, 1] and total
	 * 12.5 give row 4 + row 1 + 12.5 for positions 0 to 2.
	 */
	protected double sumRange(int index, int x, int y) {
		double sum = 0;
		
		String key = (String)valueKeys.get(index);

		if (selectedIndexes.count() == 0) {
			Dictionary2 hash;
	
			for ( ; x <= y; x++) {
				hash = (Dictionary2)chartData.get(x);
	
				if (hash.contains(key)) {
					sum += ValueUtils.toDouble(hash.get(key));
				}
			}
		} else {
			for ( ; x <= y; x++) {
				if (x < selectedIndexes.count()) {
					int dataIndex = (Integer)selectedIndexes.get(x);
					Dictionary2 hash = (Dictionary2)chartData.get(dataIndex);
		
					if (hash.contains(key)) {
						sum += ValueUtils.toDouble(hash.get(key));
					}
				}
			}
			
			if (y >= selectedIndexes.count()) {
				sum += unselectedIndexesTotalValue;
			}
		}
		
		return sum;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	/**
	 * Passing true marks the cache as valid.
	 */
	public void setCacheValid(boolean cacheInvalidated) {
		this.cacheValid = cacheInvalidated;
	}

	public void setCategoryKey(String key) {
		this.categoryKey = key;
	}

	public void setChartData(Sequence data) {
		// The work runs only for a different sequence object, so changing the same sequence in
		// place neither rebuilds the labels nor drops the cache.
		if (chartData != data) {
			chartData = data;
			// The labels use the current selectedIndexes, unselected total and categoryFormatter,
			// so those must be set before the data.
			categoryLabels = buildCategoryLabels();
			seriesCount = countValueSeries();
			
			valueKeys = new ArrayList();
			for (int i = 0; i < seriesCount; i++) {
				valueKeys.add("value." + i);
			}
			
			setCacheValid(false);
		}
    }

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public void setChartTitleColor(int chartTitleColor) {
		this.chartTitleColor = chartTitleColor;
	}

	public void setChartTitleFont(Paint chartTitleFont) {
		this.chartTitleFont = chartTitleFont;
	}

	public void setChartTitleUnderlineColor(int chartTitleUnderlineColor) {
		this.chartTitleUnderlineColor = chartTitleUnderlineColor;
	}

	public void setDrawTouch(boolean showTouchBar) {
		this.drawTouch = showTouchBar;
	}

	public void setFormaterCategory(ValueFormatter formatter) {
		this.categoryFormatter = formatter;
	}

	public void setFormaterDataSeriesChild(ValueFormatter formatter) {
		this.seriesFormatter = formatter;
	}
	
	public void setFormaterValue(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}
	
	public void setGradientColorDarkeningFactor(double factor) {
		// The fraction is scaled to 0..255, clamped, then truncated: 0.15 gives 38 and 2.0 gives
		// 255.
		gradientColorDarkeningFactor = (int) Math.min(Math.max(255 * factor, 0), 255);
	}

	public void setHideChartTitle(boolean hideChartTitle) {
		this.hideChartTitle = hideChartTitle;
	}
	
	public void setHideSeriesLegend(boolean hideSeriesLegend) {
		this.hideSeriesLegend = hideSeriesLegend;
	}
	
	public void setLeftTableLegendHeader(Sequence leftTableLegendHeader) {
		this.leftTableLegendHeader = leftTableLegendHeader;
	}

	public void setMaxFractionDigits(int maxFractionDigits) {
		this.maxFractionDigits = maxFractionDigits;
	}
	
	public void setNotAvailableText(String notAvailableText) {
		this.notAvailableText = notAvailableText;
	}

	public void setNotAvailableTextColor(int notAvailableTextColor) {
		this.notAvailableTextColor = notAvailableTextColor;
	}
	
	public void setPadding(int padding) {
		// Takes dp and stores px; this does not change the View's four-sided padding that
		// updateBounds reads.
		this.padding = dpToPx(padding);
	}

	public void setScrollParent(ViewGroup parent) {
		this.scrollParent = parent;
	}
	
	public void setSelectedIndexes(Sequence selectedIndexes) {
		// Neither the labels nor the cache are rebuilt here; categoryLabels keep the selection
		// that was in place at the last setChartData.
		this.selectedIndexes = selectedIndexes;
	}

	public void setSeriesFillColors(ArrayList seriesFillColors) {
		this.seriesFillColors = seriesFillColors;
	}
	
	public void setSeriesLegendTextColor(int seriesLegendTextColor) {
		this.seriesLegendTextColor = seriesLegendTextColor;
	}

	public void setSeriesNames(Sequence seriesNames) {
		this.seriesNames = seriesNames;
	}
	
	public void setSeriesStrokeColors(Sequence seriesStrokeColors) {
		this.seriesStrokeColors = seriesStrokeColors;
	}

	public void setSeriesTypes(Sequence seriesTypes) {
		// The type flags are recomputed only when a different sequence object is passed in.
		if (this.seriesTypes != seriesTypes) {
			this.seriesTypes = seriesTypes;
			
			hasBarSeries = hasBarSeries();
			hasStackedSeries = hasStackedSeries();
			hasHorizontalBarSeries = hasHorizontalBarSeries();
			hasBubbleSeries = hasBubbleSeries();
		}
	}
	
	public void setShowTableLegend(boolean showTableLegend) {
		this.showTableLegend = showTableLegend;
	}
	
	public void setTableLegendFont(Paint tableLegendFont) {
		this.tableLegendFont = tableLegendFont;
	}
	
	public void setTableLegendHeaderTextColor(int tableLegendHeaderTextColor) {
		this.tableLegendHeaderTextColor = tableLegendHeaderTextColor;
	}
	
	public void setTableLegendValues(Sequence tableLegendValues) {
		this.tableLegendValues = tableLegendValues;
	}
	
	public void setTableLegendValuesTextColor(int tableLegendValuesTextColor) {
		this.tableLegendValuesTextColor = tableLegendValuesTextColor;
	}
	
	public void setTargetChartField(Chart targetChartField) {
		this.targetChartField = targetChartField;
	}

	/**
	 * Text is ignored so that nothing from TextView draws over the chart.
	 */
	@Override
	public void setText(String text) {
	}
	
	public void setTopTableLegendHeader(Sequence topTableLegendHeader) {
		this.topTableLegendHeader = topTableLegendHeader;
	}

	public void setTouchPopupTextColor(int touchPopupTextColor) {
		this.touchPopupTextColor = touchPopupTextColor;
	}
	
	public void setUnderlineHeight(int underlineHeight) {
		this.underlineHeight = underlineHeight;
	}
	
	protected void setUnderlineOffset(int underlineOffset) {
		this.underlineOffset = underlineOffset;
	}
	
	public void setUnselectedIndexesTotalValue(double unselectedIndexesTotalValue) {
		// A nonzero value adds the trailing "Other" category whenever a selection is set.
		this.unselectedIndexesTotalValue = unselectedIndexesTotalValue;
	}

	@Override
	public void setValue(Object value) {
		// Any value that is not a Sequence throws ClassCastException.
		setChartData((Sequence)value);
	}
}
