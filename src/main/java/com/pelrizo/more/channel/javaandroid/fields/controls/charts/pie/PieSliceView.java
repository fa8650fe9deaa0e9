/*
 * Draws one ring segment of a pie chart for a PieSliceValue, with a sweep of value × 2π /
 * seriesTotal and a start angle set by the parent in radians. The parent lays out all slices in
 * nearly the same square, so each view paints only its own arc and hit-tests by angle from the
 * centre. The selected flag shifts the slice outward through getMidAnglePoint. The highlighted
 * flag switches the fill between the value's colour and its contrast colour.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class PieSliceView
    extends View
{
    /**
     * Distance in pixels that getMidAnglePoint pushes a selected slice outward.
     */
    public static final int sliceRadius = 44;
    protected static final int holeRadius = 44;
    /**
     * Fill colour used by drawSlice and refreshed only by setHighlighted.
     */
    protected int backgroundColor;

    private boolean selected;

    protected boolean highlighted;
    protected PieSliceValue value;
    /**
     * Kept in radians, as the cos and sin calls in getMidAnglePoint use it; drawSlice and
     * containsPoint convert it to degrees.
     */
    private double startAngle;

    public PieSliceView(Context context, PieSliceValue value)
    {
        super(context);
        // setValue must come before setHighlighted, which reads its colours from value.
        setValue(value);
        setHighlighted(false);
    }

    // angle of the touch point in degrees, or -36000 when it lies outside the pie
	private float computeTouchAngle(Rect viewRect, Point touchPoint)
    {
        // Angles run clockwise from the positive x axis, because screen y grows downward, which
        // matches Canvas arcs. The base angle is atan(|dy|/|dx|), rounded to whole degrees and
        // then mapped into its quadrant; a point right of and below the centre keeps it unchanged.
        // With centre (100,100), a touch at (150,50) gives 45°, and since it lies right of and
        // above the centre it becomes 315°. A touch exactly at the centre gives 0/0, whose rounded
        // atan comes out as 0.
        double touchPesuRadius = Math.abs(viewRect.centerX() - touchPoint.x);
        double touchPesuRadius2 = Math.abs(viewRect.centerY() - touchPoint.y);
        float tgVal = Math.round((180D * Math.atan(touchPesuRadius2 / touchPesuRadius)) / Math.PI);
        double touchRadius = Math.hypot(touchPesuRadius, touchPesuRadius2);
        // Points farther from the centre than centerX plus 48 dp count as outside.
        if (touchRadius <= (float)(viewRect.centerX() + UiHelper.dpToPxInt(48F, getContext())))
        {
            if (viewRect.centerX() < touchPoint.x && viewRect.centerY() >= touchPoint.y)
                tgVal = 270F + (90F - tgVal);
            else if (viewRect.centerX() >= touchPoint.x && viewRect.centerY() >= touchPoint.y)
                tgVal += 180F;
            else if (viewRect.centerX() >= touchPoint.x && viewRect.centerY() < touchPoint.y)
                tgVal = 90F + (90F - tgVal);
        } else
        {
            tgVal = -36000F;
        }
        return tgVal;
    }

    // offset that pushes a selected slice outwards along its middle angle
    protected Point getMidAnglePoint()
    {
        // A slice that fills the whole pie (value equals seriesTotal) has no direction to move in, so
        // it stays put.
        if (selected && (double)value.getValue() != (double)value.getSeriesTotal())
        {
            // With value 25, seriesTotal 100 and start 0, the middle angle is π/4, giving an offset of
            // (31, 31) for radius 44.
            float midAngle = (float)((float)(value.getValue() * 3.1415926535897931D * 2D / value.getSeriesTotal()) * 0.5D + getStartAngle());
            return new Point((int)((double)sliceRadius * Math.cos(midAngle)), (int)((double)sliceRadius * Math.sin(midAngle)));
        } else
        {
            return new Point(0, 0);
        }
    }

    public boolean containsPoint(Point point)
    {
        // Start and sweep are both rounded to whole degrees and both ends are inclusive, so a
        // point on a shared edge matches two neighbouring slices. For a start of π/2 and a value
        // of 25 out of 100, the range is 90° to 180°.
        Rect bounds = new Rect();
        UiHelper.createRectFromSize(getWidth(), getHeight()).round(bounds);
        float sliceSweepAngle = Math.round(Math.toDegrees(value.getValue() * 3.1415926535897931D * 2D / value.getSeriesTotal()));
        float touchAngle = computeTouchAngle(bounds, point);
        float startAngle = Math.round(Math.toDegrees(getStartAngle()));
        return touchAngle >= startAngle && touchAngle <= startAngle + sliceSweepAngle;
    }

    public double getStartAngle()
    {
        return startAngle;
    }

    protected void drawSlice(Canvas canvas)
    {
        // The outer radius is half the canvas width, and the ring is 44 px thick.
        PointF point = new PointF(canvas.getWidth() / 2, canvas.getHeight() / 2);
        float angle = (float)(value.getValue() * 3.1415926535897931D * 2D / value.getSeriesTotal());
        float outerRadius = point.x;
        float innerRadius = outerRadius - 44F;
        RectF outerUnitArea = new RectF(point.x - outerRadius, point.y - outerRadius, point.x + outerRadius, point.y + outerRadius);
        RectF unitArea2 = new RectF(point.x - innerRadius, point.y - innerRadius, point.x + innerRadius, point.y + innerRadius);
        // The outer arc runs clockwise from the start and the inner arc runs back from the end.
        // arcTo joins the two with a straight line, and close links the inner end back to the
        // outer start. For a value of 25 out of 100 at start 0, the outer arc covers 0° to 90° and
        // the inner arc goes from 90° back to 0°.
        Path p = new Path();
        // The sweep is capped at 359.9°, so a slice equal to its series total is drawn with a
        // hairline gap rather than as a full 360° arc.
        p.arcTo(outerUnitArea, Math.round(Math.toDegrees(getStartAngle())), Math.min((float)Math.toDegrees(angle), 359.9F));
        p.arcTo(unitArea2, Math.round(Math.toDegrees(getStartAngle())) + Math.round(Math.toDegrees(angle)), -Math.min((float)Math.toDegrees(angle), 359.9F));
        p.close();
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        canvas.drawPath(p, paint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawSlice(canvas);
    }

    public void setHighlighted(boolean highlighted)
    {
        // backgroundColor is taken from value only here, so after setValue the old colour stays
        // until this is called again.
        this.highlighted = highlighted;
        if (this.highlighted)
            backgroundColor = value.getContrastColor();
        else
            backgroundColor = value.getColor();
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Stores only the flag read by getMidAnglePoint; View.setSelected is not called, and the
        // parent moves the slice itself.
        this.selected = selected;
    }

    public void setStartAngle(double startAngle)
    {
        this.startAngle = startAngle;
    }

    public void setValue(PieSliceValue value)
    {
        this.value = value;
    }
}
