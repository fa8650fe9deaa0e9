/*
 * Lays out and paints a chart legend of coloured square bullets, each followed by a label, in a
 * grid of equal-width cells inside a float rectangle. measure() works out how many columns fit and
 * shrinks the bounds to the height the rows need. draw(Canvas) repeats the same column arithmetic
 * to place each entry. Both read the label sequence, the paint and the ChartView data source,
 * which supplies the widest label width, the bubble-chart flag and per-series fill colours, so all
 * three must be set before either call.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class CtrlChartSeriesLegendView {

	private RectF bounds;
	private Sequence labels;
	private Paint paint;
	private int textColor = Color.WHITE;
	private CtrlChartSeriesLegendLayout layout;
	private ChartView dataSource;

	public CtrlChartSeriesLegendView(RectF rect) {

		super();
		bounds = rect;
		setLayout(CtrlChartSeriesLegendLayout.Horizontal);

	}

	public void setPaint(Paint value) {
		paint = value;
	}

	public void setBounds(RectF value) {
		bounds = value;
	}

	public void setLayout(CtrlChartSeriesLegendLayout value) {
		layout = value;
	}

	public void setDataSource(ChartView value) {
		dataSource = value;
	}

	public void measure() {

		if (labels.count() > 0) {
			double maxTextWidth = dataSource.maxTextWidth(labels, getPaint());
			final double bullet = 10;
			final double innerMargin = 5;
			final double outerMargin = 5;
			// When one cell (10 px bullet, 5 px inner and 5 px outer margin, plus text) is wider
			// than the bounds, the text width is cut to the bounds width minus 20; e.g. width 100
			// and text 120 gives text 80 and a cell of exactly 100.
			if ((bullet + maxTextWidth + innerMargin + outerMargin) > bounds
					.width()) {
				maxTextWidth = bounds.width() - 2 * bullet;
			}
			double singleWidth = bullet + maxTextWidth + innerMargin
					+ outerMargin;
			double totalWidth = bounds.width();
			// E.g. width 300 with text 60 gives cells of 80 and floor(3.75) = 3 columns; a result
			// of 0 is raised to 1 so the row division below never divides by zero.
			double fullColumns = Math.floor(totalWidth / singleWidth);
			if (fullColumns == 0.0) {
				fullColumns = 1.0f;
			}

			// a bubble chart shows a single legend entry
			int count = labels.count();
			if (dataSource.isBubbleChart()) {
				count = 1;
			}
			int columns = (count < fullColumns) ? count : ((int) fullColumns);

			// Continuing the example, 5 labels in 3 columns need ceil(5/3) = 2 rows; vertical
			// layout uses one row per entry instead.
			int rows = (int) Math.ceil(1.0 * count / columns);

			if (layout == CtrlChartSeriesLegendLayout.Vertical) {
				rows = count;
			}

			Rect labelBounds = UiHelper.chooseTextBounds((String) labels.get(0),
					new Rect(0, 0, (int) maxTextWidth, 20), getPaint());

			// Height becomes (first label's text height + 15) per row, and the rectangle moves to
			// origin 0,0, whose left and top draw then uses as its start.
			bounds = new RectF(0, 0, bounds.width(), (labelBounds.height() + 15)
					* rows);
		}
	}

	public RectF getBounds() {
		return bounds;
	}

	public CtrlChartSeriesLegendLayout getLayout() {
		return layout;
	}

	public Paint getPaint() {
		return paint;
	}

	public Sequence getLabels() {
		return labels;
	}

	public ChartView getDataSource() {
		return dataSource;
	}

	public void draw(Canvas canvas) {

		if (labels.count() > 0) {
			double maxTextWidth = dataSource.maxTextWidth(labels, getPaint());
			final double bullet = 10;
			final double innerMargin = 5;
			final double outerMargin = 5;
			if ((bullet + maxTextWidth + innerMargin + outerMargin) > bounds
					.width()) {
				maxTextWidth = bounds.width() - 2 * bullet;
			}
			double singleWidth = bullet + maxTextWidth + innerMargin
					+ outerMargin;
			double totalWidth = bounds.width();

			// Mirrors measure: a bubble chart draws only the first entry.
			int count = labels.count();
			if (dataSource.isBubbleChart()) {
				count = 1;
			}
			double fullColumns = Math.floor(totalWidth / singleWidth);
			int columns = (count < fullColumns) ? count : ((int) fullColumns);

			double xPosition = bounds.left;
			if (layout == CtrlChartSeriesLegendLayout.Horizontal) {
				// Horizontal rows are centred: with width 300 and three cells of 80, the first
				// cell starts 30 past the left edge.
				xPosition += (bounds.width() - columns * singleWidth) / 2;
			}
			double yPosition = bounds.top;

			int column = 0;
			for (int j = 0; j < count; j++) {

				String label = (String) labels.get(j);

				// The shared paint is recoloured here, so after draw its colour is the text
				// colour.
				getPaint().setColor(Color.WHITE);
				if (textColor != Color.WHITE) {
					getPaint().setColor(textColor);

				}

				Rect labelBounds = UiHelper
						.chooseTextBounds(label, new Rect(0, 0,
								(int) maxTextWidth, 20), getPaint());
				labelBounds.right = (int) maxTextWidth;
				labelBounds.bottom = 15;

				RectF textBounds = new RectF(
						(float) xPosition + (float) bullet + (float) innerMargin,
						(float) yPosition, (float) xPosition + (float) bullet
								+ (float) innerMargin + labelBounds.width()
								+ 2 * (float) bullet, (float) yPosition
								+ (float) outerMargin * 4);
				UiHelper.drawEllipsizedText(canvas, getPaint(), label,
						textBounds);
				Paint bulletPaint = new Paint();
				bulletPaint.setColor(dataSource.getSeriesFillColor(j));

				// Odd-indexed entries draw their bullet at half opacity (alpha 128).
				if (j % 2 != 0) {
					bulletPaint.setAlpha(128);
				}
				bulletPaint.setAntiAlias(true);

				canvas.drawRect(new RectF((float) xPosition,
						(float) (yPosition + labelBounds.height() / 2 - 3),
						(float) xPosition + (float) bullet,
						(float) (yPosition + labelBounds.height() / 2 - 3)
								+ (float) bullet), bulletPaint);

				// Horizontal layout advances one cell and wraps to a row 30 px lower after every
				// columns entries; vertical layout stacks every entry 30 px apart at the same x.
				if (layout == CtrlChartSeriesLegendLayout.Horizontal) {
					xPosition += singleWidth;
					if (++column == columns) {
						yPosition += 30;
						xPosition = bounds.left
								+ (bounds.width() - columns * singleWidth) / 2;
						column = 0;
					}

				} else {
					yPosition += 30;

					column++;

				}

			}
		}
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setLabels(Sequence labels) {
		this.labels = labels;
	}

	public enum CtrlChartSeriesLegendLayout {
		Horizontal, Vertical
	}
}
