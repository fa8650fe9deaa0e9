/*
 * Draws a numeric badge over the image that ExpandableImageView draws. When the count is positive,
 * it paints a radial-gradient circle at a chosen or derived center and writes the count inside it
 * in the paint's text color. The center and gradient are resolved in onSizeChanged, or failing
 * that on the first onDraw. So setCenter, setGradientColors and setBadgeRadius must be called
 * before the view is sized if they are to shape the first gradient.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class BadgeView2 extends ExpandableImageView 
{
	private Paint paint;
	private int radius = 10;
	private int badgeMargin = 3;
	/**
	 * -1 marks an unset center; setCenter rejects negatives, so only this initial value makes
	 * onSizeChanged and onDraw derive a bottom-right center.
	 */
	private float centerX = -1, centerY = -1;
	private int count;
	private RadialGradient gradient;
	private int centerColor = 0, edgeColor = 0;
	private Shader.TileMode tileMode = Shader.TileMode.MIRROR;

	public BadgeView2(Context context, int count) 
	{
		super(context);

		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setColor(Color.WHITE);
		this.paint.setFakeBoldText(true);
		this.paint.setTextSize(UiHelper.dpToPxInt(this.paint.getTextSize(),context));

		this.radius = UiHelper.dpToPxInt(radius, context);
		this.count = count;
	}

	public void setCenter(float centerX, float centerY)
	{
		if(centerX < 0 || centerY < 0)
		{
			throw new IllegalArgumentException("x or y values must be higher or equal to 0");
		}
		
		this.centerX = centerX;
		this.centerY = centerY;
	}
	
	public void setGradientColors(int centerColor, int edgeColor, Shader.TileMode titleMode) 
	{
		this.centerColor = centerColor;
		this.edgeColor = edgeColor;
		this.tileMode = titleMode;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

		if (this.count > 0) 
		{
			if(centerX <= -1 && centerY <= -1)
			{
				// Example: a 100x60 px view with a 20 px radius and a margin of 3 puts the center
				// at (77, 37).
				centerX = getWidth() - this.radius - this.badgeMargin;
				centerY = getHeight()- this.radius - this.badgeMargin;
			}

			if(gradient == null)
			{
				gradient = new RadialGradient(centerX,centerY,this.radius, centerColor, edgeColor, tileMode);
			}
			
			paint.setShader(gradient);
			canvas.drawCircle(centerX, centerY, this.radius, this.paint);
			// Clearing the shader makes the count draw in the solid paint color rather than the
			// gradient.
			paint.setShader(null);
			// The baseline sits half a radius below the center, so with a 20 px radius the text
			// baseline is at centerY + 10.
			canvas.drawText(this.count + "", centerX, centerY+(this.radius/2), this.paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);

		if(centerX <= -1 && centerY <= -1)
		{
			centerX = getWidth() - this.radius - this.badgeMargin;
			centerY = getHeight()- this.radius - this.badgeMargin;
		}

		gradient = new RadialGradient(centerX, centerY, this.radius, centerColor, edgeColor, tileMode);

	}

	public void setBadgeMargin(int badgeMargin) 
	{
		this.badgeMargin = UiHelper.dpToPxInt(badgeMargin, getContext());
	}
	
	public void setBadgeRadius(int radius) 
	{
		this.radius = UiHelper.dpToPxInt(radius,getContext());
	}

	public void setBadgeTextColor(int color) 
	{
		this.paint.setColor(color);
	}
}
