/*
 * Read-only form field that draws a horizontal bar with a text label into an offscreen bitmap and
 * shows it in an ImageView. onBeforeCreate reads the unit, maximum, colours and animator timing.
 * Once the body view is attached, BarAttachTask marks the field ready and builds the bitmap at the
 * view's width. From then on every setValue calls animateTo, which paints the background and
 * label, then animates the bar from 0 up to the value while BarAnimationListener redraws each
 * frame. The bitmap, its rect and the ready flag are shared with these helper classes.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.pelrizo.more.channel.database.LocalizedPresentation;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class HorizontalBarField extends FieldControl {

	/**
	 * One animator is reused for every value change; animateTo cancels it and resets its range, so
	 * only one bar animation runs at a time.
	 */
	private ValueAnimator animator = ValueAnimator.ofFloat(0f, 0f);

	protected int fillColor, valueColor;

	protected Bitmap barBitmap;
	protected int strokeWidth;
	protected RectF barRect;
	protected float maxValue;
	protected String unit;
	protected Rect textBounds = new Rect();

	/**
	 * False until the view is attached and barBitmap exists; while false, setValue only stores the
	 * value.
	 */
	boolean ready;

	@Override
	public String getLabel() {
		return resolveKey("horizontalBar");
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		unit = resolveField("unit", "") + "";
		// Value that fills the whole bar width; 100 unless configured.
		maxValue = ValueUtils.toFloat(resolveField("maxValue", 100));

		valueColor = getColorAttribute("valueColor", textColor);
		// The default fill is the value colour at alpha 127, about half opacity, so the unfilled
		// track looks like a faded copy of the bar.
		fillColor = getColorAttribute("fillColor", Color.argb(127, Color.red(valueColor), Color.green(valueColor),
				Color.blue(valueColor)));

		// The 200 ms delay lets the background and label show before the bar starts growing over
		// 600 ms.
		animator.setDuration(600);
		animator.setStartDelay(200);

		animator.addUpdateListener(new BarAnimationListener(this));
	}

	@Override
	protected Object createBody() {
		strokeWidth = UiHelper.dpToPxInt(ValueUtils.toInt(resolveField("strokeWidth", 20)), getContext());

		BarImageView imageView = new BarImageView(this, getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setMinimumHeight(strokeWidth);

		return imageView;
	}

	protected void initBitmap() {

		// Width comes from the view and height from strokeWidth; Bitmap.createBitmap rejects a
		// zero size, so this is called from BarAttachTask after the view is attached.
		barBitmap = Bitmap.createBitmap(((ImageView) getBodyView()).getWidth(), strokeWidth, Bitmap.Config.ARGB_8888);
		barRect = new RectF(0, 0, barBitmap.getWidth(), barBitmap.getHeight());
	}

	protected void fillBackground() {

		Canvas canvas = new Canvas(barBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(fillColor);
		canvas.drawRect(barRect, paint);
	}

	protected void drawValues(float barValue, float textValue, Canvas canvas) {

		// draw the bar
		drawBar(barValue, canvas);

		// draw the text
		drawText(toText(textValue), canvas);
	}

	protected void drawBar(float barValue, Canvas canvas) {

		// create the painter
		Paint background = new Paint();
		background.setAntiAlias(true);
		background.setColor(valueColor);

		// draw the value bar
		float barWidth = (barRect.width() * barValue) / maxValue;
		// Filled width is proportional to barValue over maxValue: a 300 px bar with maxValue 100
		// and value 40 is filled 120 px from the left edge.
		canvas.drawRect(barRect.left, barRect.top, barWidth, barRect.bottom, background);
	}

	protected void drawText(String text, Canvas canvas) {

		// text
		Paint textPainter = new Paint();
		textPainter.setAntiAlias(true);
		textPainter.setColor(textColor);
		textPainter.setTextSize(UiHelper.dpToPxInt(fontSize, getContext()));
		textPainter.getTextBounds(text, 0, text.length(), textBounds);
		// Text starts 5 dp from the left, and its baseline is half the sum of bitmap and text
		// heights, which centres it vertically: a 60 px bar and 20 px text give a baseline at 40.
		canvas.drawText(text, UiHelper.dpToPxInt(5.0F, getContext()), (barBitmap.getHeight() + textBounds.height()) / 2,
				textPainter);
	}

	@Override
	public String toText(Object reference) {
		// Without a format the value is followed by the unit, so 40.0 and "%" give "40.0 %"; with
		// a format, LocalizedPresentation builds the text, and a null value falls back to the
		// superclass.
		if (StringUtils.isNullOrEmpty(getProperty("format")))
			return reference + " " + unit;
		return reference != null ? LocalizedPresentation.resolve((Object) getProperty("format"),
				(Object) getPage().getKernel(), (Object) reference.toString(), formValues) : super.toText(reference);
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value);

		if (ready) // animate the bar up to the new value
			animateTo(ValueUtils.toFloat(value));
	}

	/**
	 * Order matters: the running animation is cancelled before the bitmap is cleared, then the
	 * background and final label are drawn and shown, and only then does the bar animate from 0 to
	 * the value.
	 */
	private void animateTo(float value) {

		// stop current animation
		animator.cancel();

		// paint the background!
		fillBackground();

		// draw text without the bar
		drawText(toText(value), new Canvas(barBitmap));
		((ImageView) getBodyView()).post(new BarRedrawTask(this));

		// start animator
		animator.setFloatValues(0, value);
		animator.start();
	}
}
