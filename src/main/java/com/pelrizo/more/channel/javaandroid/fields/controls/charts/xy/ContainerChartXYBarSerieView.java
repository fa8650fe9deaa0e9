/*
 * Renders one bar of an XY chart as a SeriesItemView whose background is the series colour,
 * switching to the contrast colour while the bar is highlighted or selected. Selection shows a
 * lazily created shadow view, a transparent box with a faint dark 2-px stroke, laid out around the
 * bar according to the selection border mask. A negative value adds an overlay view, covering the
 * whole bar, whose background is a small dashed-line bitmap. The overlay and shadow are created in
 * setters but attached and positioned only in onLayout.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartSeries;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.SeriesItemView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.util.EnumSet;

public class ContainerChartXYBarSerieView
    extends SeriesItemView
{
    /**
     * The stroke width and border offsets below use a literal 2, equal to this constant.
     */
    protected static final int borderWidth = 2;
    private View shadowView;
    /**
     * Set by setSelectionBorderMask; getBorderRect reads it on every layout, so it must be
     * non-null by then.
     */
    private EnumSet selectionBorders;
    private View negativeOverlay;

    public ContainerChartXYBarSerieView(Context context, XyChartSeries dataSeries)
    {
        super(context, dataSeries);
        setBackgroundColor(dataSeries.getColor());
    }

    protected Drawable createDashedBackground()
    {
    	Bitmap bitmap;
        // Builds a 10×10 transparent bitmap holding one light-grey 1-px diagonal from corner to
        // corner. The dash pattern draws 10 px and then skips 20, so only the first 10 px of the
        // roughly 14-px diagonal show.
        Rect rect = new Rect();
        UiHelper.createRectFromSize(10F, 10F).round(rect);

        bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        paint.setPathEffect(new DashPathEffect(new float[] {10.0f, 20.0f}, 0.0f));
        canvas.drawLine(0.0f, 0.0f, rect.width(), rect.height(), paint);

        return new BitmapDrawable(bitmap);
    }

    protected void updateBackgroundColor()
    {
        // Highlighted and selected both use the contrast colour; this runs after each change to
        // either state and to the value.
        if (isHighlighted() || isSelected())
            setBackgroundColor(getValue().getContrastColor());
        else
            setBackgroundColor(getValue().getColor());
    }

    public View getShadowView()
    {
        // Created once and kept hidden until selection; the stroke alpha of 51 is 20% opacity
        // black.
        if (shadowView == null)
        {
            shadowView = new View(getContext());
            shadowView.setVisibility(View.GONE);
            shadowView.setBackgroundDrawable(createGradientBackground(0.0F, Color.TRANSPARENT, Color.argb(51, 0, 0, 0)));
        }
        return shadowView;
    }

    protected Drawable createGradientBackground(float cornerRadius, int color, int borderColor)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(2, borderColor);
        return drawable;
    }

    @Override
    public void setSelectedInternal(boolean selected, boolean animated)
    {
        super.setSelectedInternal(selected, animated);
        getShadowView().setVisibility(selected ? View.VISIBLE : View.GONE);
        updateBackgroundColor();
        // requestLayout makes onLayout run so that the newly visible shadow gets its border rect.
        requestLayout();
    }

    protected Rect getBorderRect(Rect viewRect)
    {
        // Starts 2 px outside every edge of the bar and then adjusts the sides named in
        // selectionBorders: left, right and top move 2 px inward, and bottom moves 2 px further
        // out. For a 100×50 bar, All gives (0, 0, 100, 54), and a set with no sides gives (-2, -2,
        // 102, 52).
        Rect rect = new Rect();
        UiHelper.createRectF(-2F, -2F, viewRect.width() + 2, viewRect.height() + 2).round(rect);
        if (selectionBorders.contains(Border.All))
        {
            rect.left += 2;
            rect.right -= 2;
            rect.top += 2;
            rect.bottom += 2;
        } else
        {
            if (selectionBorders.contains(Border.Left))
                rect.left += 2;
            if (selectionBorders.contains(Border.Right))
                rect.right -= 2;
            if (selectionBorders.contains(Border.Top))
                rect.top += 2;
            if (selectionBorders.contains(Border.Bottom))
                rect.bottom += 2;
        }
        return rect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        Rect rect = new Rect(0, 0, right - left, bottom - top);
        if (negativeOverlay != null)
        {
            // The overlay is added at the end of the child list, so it is drawn over earlier
            // children, and it is then sized to the full bar.
            if (negativeOverlay.getParent() == null)
                addViewInLayout(negativeOverlay, -1, generateDefaultLayoutParams(), true);
            Rect rect2 = new Rect();
            UiHelper.createRectFromSize(rect.width(), rect.height()).round(rect2);
            UiHelper.layoutView(negativeOverlay, rect2);
        }
        // getShadowView makes sure shadowView is non-null before the field is used directly; it is
        // added after the overlay, so it sits above it.
        if (getShadowView().getParent() == null)
            addViewInLayout(shadowView, -1, generateDefaultLayoutParams(), true);
        UiHelper.layoutView(shadowView, getBorderRect(rect));
    }

    @Override
    public void setHighlighted(boolean highlighted)
    {
        super.setHighlighted(highlighted);
        updateBackgroundColor();
    }

    public void setSelectionBorderMask(int borderMask)
    {
        // A mask that shares no bit with any Border, such as 0, stores null here.
        selectionBorders = Border.getByMask(borderMask);
    }

    @Override
    public void setValue(ChartSeries dataSeries)
    {
        super.setValue(dataSeries);
        updateBackgroundColor();
        // negative values get a dashed overlay
        if (dataSeries.getValue() < 0.0F)
        {
            // The overlay is created once and kept across later negative values.
            if (negativeOverlay == null)
            {
                negativeOverlay = new View(getContext());
                negativeOverlay.setBackgroundDrawable(createDashedBackground());
            }
        } else if (negativeOverlay != null)
        {
            // A value of exactly 0 counts as non-negative, so it also removes the overlay.
            removeView(negativeOverlay);
            negativeOverlay = null;
        }
    }
}
