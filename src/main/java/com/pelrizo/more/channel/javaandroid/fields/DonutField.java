/*
 * Draws a value as a ring-shaped progress indicator, reusing the bar field's bitmap steps but
 * swapping in a square bitmap and arcs. onBeforeCreate sets the unit and start angle, and
 * createBody works out the pixel height and stroke width. initBitmap, fillBackground, drawBar and
 * drawText then paint into the shared bitmap using those fields, so the bitmap size depends on
 * createBody having set height first.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.widget.ImageView;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class DonutField extends HorizontalBarField {

	/**
	 * Angle in degrees where the progress arc begins; the default of -90 starts it at the top,
	 * sweeping clockwise.
	 */
	protected int startingDegree;
	/**
	 * Ring size in pixels, used as both the width and the height of the bitmap.
	 */
	protected int height;
	
	@Override
	public String getLabel() {
		return resolveKey("donut");
	}
	
	@Override
	protected Object createBody() {
		ImageView imageView = (ImageView) super.createBody();
		int dHeight = 240;
		int dStrokeWidth = 20;
		// A height property that converts to a positive number wins; otherwise named sizes are
		// tried, and a missing name gives the 240 dp default.
		int rHeight = ValueUtils.toInt(getRawProperty("height"));
		if (rHeight <= 0) {
			String rHeight2 = getProperty("height");
			if (StringUtils.isNullOrEmpty(rHeight2))
				rHeight = dHeight;
			else {
                // Named sizes map to fixed dp values; an unknown name falls back to the default,
                // so "small" gives 160 and "medium" gives 240.
                switch (rHeight2) {
                    case "tiny":
                        rHeight = 100;
                        break;
                    case "small":
                        rHeight = 160;
                        break;
                    case "large":
                        rHeight = 300;
                        break;
                    case "huge":
                        rHeight = 360;
                        break;
                    default:
                        rHeight = dHeight;
                        break;
                }
            }
		}
		
		// Rings smaller than the default get a thinner default stroke: "tiny" (100 dp) uses 10 dp
		// instead of 20, unless strokeWidth is configured.
		if (rHeight < dHeight)
			dStrokeWidth /= 2;
		
		// Height and stroke are both converted from dp to pixels for the current display density.
		height = UiHelper.dpToPxInt(rHeight, getContext());
		strokeWidth = UiHelper.dpToPxInt(ValueUtils.toInt(resolveField("strokeWidth", dStrokeWidth)), getContext());
		imageView.setMinimumHeight(height);
		return imageView;
	}
	
	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		unit = resolveField("unit", "%") + "";
		startingDegree = ValueUtils.toInt(resolveField("startingDegree", -90));
	}
	
	@Override
	protected void initBitmap() {
		// The arc rectangle is inset by the stroke width on every side, so the stroke, which is
		// centered on the path, is not clipped at the bitmap edges.
		barBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
		barRect = new RectF(strokeWidth, strokeWidth, height - strokeWidth, height - strokeWidth);
	}
	
	@Override
	protected void fillBackground() {
		Canvas barCanvas = new Canvas(barBitmap);
		Paint barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Style.STROKE);
		barPaint.setStrokeWidth(strokeWidth);
		barPaint.setColor(fillColor);
		// Full 360-degree track in the fill color, drawn under the progress arc.
		barCanvas.drawArc(barRect, 0, 360, false, barPaint);
	}

	@Override
	protected void drawBar(float progressPercentage, Canvas barCanvas) {
		Paint progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(valueColor);
		progressPaint.setStyle(Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		// Sweep scales progress against maxValue: with maxValue 100 and progress 25 the arc spans
		// 90 degrees from startingDegree.
		barCanvas.drawArc(barRect, startingDegree, (360 * progressPercentage) / maxValue, false, progressPaint);
	}
	
	@Override
	protected void drawText(String progressText, Canvas canvas) {
		// The starting font size and the width the text must fit in are both half the ring
		// rectangle's width.
		float fontSize = barRect.width() / 2;
        Paint tp = new Paint();
        tp.setColor(textColor);
        tp.setTextAlign(Align.CENTER);
        tp.setTextSize(UiHelper.dpToPxInt(fontSize, getContext()));
        float widthLimit = barRect.width() / 2;
        // shrink the text until it fits inside the ring
        while ((fontSize > 0) && (tp.measureText(progressText) > widthLimit))
        	if ((fontSize--) > 0) {
                // Each pass lowers the size by one dp unit and measures again, so the loop ends at
                // zero or once the text fits.
                tp.setTextSize(UiHelper.dpToPxInt(fontSize, getContext()));
            }
        tp.getTextBounds(progressText, 0, progressText.length(), textBounds);
        // CENTER alignment centers the text horizontally; the baseline is placed so that the
        // measured text bounds sit centered vertically in the bitmap.
        canvas.drawText(progressText, barBitmap.getWidth()/ 2, (barBitmap.getHeight() + textBounds.height()) / 2, tp);
	}
}
