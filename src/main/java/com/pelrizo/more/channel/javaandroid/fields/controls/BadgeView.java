/*
 * Draws an ImageView with a count badge on top. setBadge and setMinBadgeCount store their value
 * and invalidate. onDraw paints the image first and then the badge over it, so the badge always
 * lies above the image. The two Paint objects are set up once and reused on every draw.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * Image with a round red count badge at its top-right corner. The badge shows only while the count
 * is at least the minimum badge count.
 */
public class BadgeView extends ImageView {

	/**
	 * Filled red paint for the badge disc; anti-aliasing smooths its edge.
	 */
	private final Paint circlePaint = new Paint();
	/**
	 * Bold white text, centered on the x coordinate passed to drawText, so the disc center can be
	 * used directly.
	 */
	private final Paint textPaint = new Paint();
	private int badge;
	private int minBadgeCount = 1;

	public BadgeView(Context context) {
		super(context);
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.RED);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getBadge() {
		return badge;
	}

	public void setBadge(int count) {
		this.badge = count;
		invalidate();
	}

	public void setMinBadgeCount(int minBadgeCount) {
		this.minBadgeCount = minBadgeCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With the default minimum of 1, a count of 0 or less draws only the image.
		if (badge < minBadgeCount) {
			return;
		}
		// At most 8dp, and never more than half the smaller side, so a 16dp view is all badge.
		float radius = Math.min(UiHelper.dpToPxInt(8, getContext()), Math.min(getWidth(), getHeight()) / 2f);
		// The disc touches the top and right edges; in a 40 by 20 px view the radius is at most
		// 10, giving a center of (30, 10).
		float centerX = getWidth() - radius;
		float centerY = radius;
		canvas.drawCircle(centerX, centerY, radius, circlePaint);
		// Counts above 99 show as "99+"; for example, 150 shows "99+" and 42 shows "42".
		String text = badge > 99 ? "99+" : String.valueOf(badge);
		// Three characters get 0.8 times the radius and shorter text gets 1.2 times, so "99+"
		// still fits inside the disc.
		textPaint.setTextSize(radius * (text.length() > 2 ? 0.8f : 1.2f));
		// The baseline sits below the center by half the glyph height.
		canvas.drawText(text, centerX, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
