package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its text in 1 px steps, to about 12 dp at the least, until
 * every word fits the available width.
 */
public class AutoFitTextView extends TextView {
	public boolean autoFit = true; 
	private int maxLength = -1;
	private TextPaint measurePaint;
	/**
	 * Captured once on the first fit. Later size changes don't reset it, so each fit restarts from
	 * that first size.
	 */
	private float originalTextSize = -1;
	private boolean singleLine;
	private boolean clickable;

	public AutoFitTextView(Context context) {
		super(context);
		// Always single line
		setSingleLine();
		
		measurePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// The density converts paint pixels back to dp in getPaintTextSize.
		measurePaint.density = getResources().getDisplayMetrics().density;
	}

	private int getAvailableWidth() {
		// Get the padding
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}
	
	private float getPaintTextSize() {
		float pixels = measurePaint.getTextSize();
		return pixels / measurePaint.density;
	}

	public void enableHorizontalScroll() {
		super.setHorizontallyScrolling(true);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Processa evento se for clicável e se o autolinkmask for != NONE
		return (clickable || getAutoLinkMask() != 0) ? super.dispatchTouchEvent(ev) : false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// First pass
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Check if it can be auto fit
		if (autoFit && getLayoutParams() != null && getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
			// Save original text size
			if (originalTextSize < 0) {
				originalTextSize = getTextSize();
			}
			
			// Set original text size
			measurePaint.setTextSize(originalTextSize);
	
			String[] tokens;
			// Tokenize text, if it is multi-lined, separate by spaces
			if (singleLine) {
				tokens = new String[] {getText().toString()};
			} else {
				tokens = getText().toString().split(" ");
			}
			
			// Check backing text size until reach the minimum size of 12
			for (String word : tokens) {
				// The size only shrinks across words. At density 2, 16 dp (32 px) drops 1 px at a
				// time and stops at 12 dp (24 px).
				while (getPaintTextSize() > 12 && measurePaint.measureText(word) > getAvailableWidth()) {
					measurePaint.setTextSize(measurePaint.getTextSize() - 1);
				}
			}
			
			// Set final calculated text size
			if (getTextSize() != measurePaint.getTextSize()) setTextSize(getPaintTextSize());
		}
		// Last pass
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setHorizontallyScrolling(boolean whether) {
		// Horizontal scrolling is always disabled
		super.setHorizontallyScrolling(false);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Tracks whether a non-null listener is set, for dispatchTouchEvent.
		clickable = l != null;
	}

	@Override
	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
		super.setSingleLine(singleLine);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// A positive maxLength truncates to that many characters. The default -1 means no limit,
		// and existing text is not cut when the limit changes.
		super.setText(maxLength > 0 && text != null && text.length() > maxLength ? text.subSequence(0, maxLength) : text, type);
	}

	@Override
	public void setTextSize(int unit, float size) {
		// Always apply dip units
		super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
}
