/*
 * Draws the value axis of an xy chart as a column or row of numeric labels, with a small tick view
 * beside each. On each layout pass the base layout calls makeBounds, then adjustLabelCount to grow
 * or shrink the label and tick lists to fit the axis length, then positionLabels to set texts from
 * maxValue down to minValue and place every label and tick. Labels and ticks share an index in
 * their two lists and are attached to this view the first time they are positioned.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart.Orientation;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class XyAxisChartView extends XyChartLayout {
    /**
     * Only stored and returned here; no layout code reads it.
     */
    private XyChart chartControl;

    protected Sequence labelViews = new ArrayList();

    public XyAxisChartView(Context context) {
        super(context);
    }

    protected TextLabel createLabel() {
        TextLabel label = new TextLabel(this.getContext(), "");
        label.setBackgroundColor(Color.TRANSPARENT);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        label.setTextColor(ColorUtils.parseColor("#4D4D4D"));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setSingleLine(false);
        label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return label;
    }

    public XyChart getChartControl() {
        return this.chartControl;
    }

    @Override
    protected Rect makeBounds(int left, int top, int right, int bottom) {
        Rect r = super.makeBounds(left, top, right, bottom);

        if (this.renderMode == Orientation.Horizontal) {
            // Shrink the bounds vertically around their centre.
            int height = (int) Math.rint(Math.max(r.height() - 140, 70));

            // Example: a 400 px tall bounds gives height max(260, 70) = 260 and an inset of 70 at
            // top and bottom; a 150 px bounds gives 70 and an inset of 40.
            r.inset(0, (r.height() - height) / 2);
        }

        return r;
    }

    /**
     * Returns the text width at 12dp plus 20 px, capped at 120dp.
     */
    protected float measureLabelWidth(String text) {
        Paint p = new Paint();
        p.setTextSize(UiHelper.dpToPxInt(12, this.getContext()));

        return Math.min(UiHelper.measureTextBounds(text, p).width() + 20, UiHelper.dpToPxInt(120, this.getContext()));
    }

    @Override
    protected void adjustLabelCount(Rect bounds) {
        int max;
        int labelCount;

        if (this.renderMode == Orientation.Horizontal) {
            // One step per 50 px of axis length, clamped to 1..10; for example 260 px gives 5
            // steps and so 6 labels including both ends.
            max = (int) Math.max(Math.min(Math.floor(bounds.height() / 50), 10), 1);
        } else {
            max = (int) Math.max(Math.min(Math.floor(bounds.width() / 50), 10), 1);
        }

        labelCount = max + 1;

        // With a zero maximum only the two end labels are kept, whatever the size.
        if (this.maxValue == 0) {
            labelCount = 2;
        }

        if (labelCount < labelViews.count()) {
            // Remove surplus labels from the end.
            for (int i = labelViews.count() - 1; i >= labelCount; i--) {
                UiHelper.removeFromParent((View)labelViews.get(i));

                labelViews.removeAt(i);

                // Axis marker.
                UiHelper.removeFromParent((View)tickViews.get(i));

                tickViews.removeAt(i);
            }
        } else {
            // Create additional labels.
            for (int i = labelViews.count(); i < labelCount; i++) {
                // New labels and ticks are not attached yet; positionLabels adds any view that has
                // no parent.
                labelViews.add(createLabel());

                // Axis marker.
                View marker = new View(this.getContext());
                marker.setBackgroundColor(ColorUtils.parseColor("#4D4D4D"));
                tickViews.add(marker);
            }

        }
    }

    @Override
    protected void positionLabels(Rect bounds) {
        // Needs at least two labels, since the spacing divides by the count minus one.
        if (labelViews.count() > 1) {
            float labelWidth;
            float padding = UiHelper.dpToPxInt(10, this.getContext());

            if (this.renderMode == Orientation.Horizontal) {
                // labelWidth is the spacing between neighbouring labels along the axis, in whole
                // pixels because both operands are ints.
                labelWidth = bounds.height() / (labelViews.count() - 1);
            } else {
                labelWidth = bounds.width() / (labelViews.count() - 1);
            }

            // Example: max 100, min 0 and 6 labels give a step of 20, so the texts read 100.00,
            // 80.00 down to 0.00.
            float valueStep = (this.maxValue - this.minValue) / (labelViews.count() - 1);

            for (int i = 0; i < labelViews.count(); i++) {
                TextLabel label = (TextLabel)labelViews.get(i);

                // Labels run from the maximum value down to the minimum.
                label.setText(String.format("%.2f", this.maxValue - ( i * valueStep)));

                RectF rect;

                if (this.renderMode == Orientation.Horizontal) {
                    // Horizontal labels are measured at the bounds width less padding and at most
                    // one spacing tall; vertical ones get exactly one spacing of width.
                    rect = UiHelper.createRectFromSize(bounds.right - padding, labelWidth);
                } else {
                    rect = UiHelper.createRectFromSize(labelWidth, bounds.bottom - padding);
                }

                label.measure(MeasureSpec.makeMeasureSpec((int)rect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)rect.height(), MeasureSpec.AT_MOST));

                rect = UiHelper.createRectFromSize(label.getMeasuredWidth(), label.getMeasuredHeight());

                Rect labelBounds = new Rect();
                rect.round(labelBounds);

                if (this.renderMode == Orientation.Horizontal) {
                    // Centres the label on its tick; the first label is pushed 5dp down so less of
                    // it rises above the top edge.
                    int yy = (int) (bounds.top + Math.rint((i * labelWidth) - (labelBounds.height() * 0.5)));

                    if (i == 0) {
                        yy += UiHelper.dpToPxInt(5, this.getContext());
                    }

                    labelBounds.offsetTo(bounds.right - labelBounds.width(), yy);
                } else {
                    // Centres the label horizontally on its tick and places it one label height
                    // below the top.
                    int xx = (int) Math.rint((i * labelWidth) - (labelBounds.width() * 0.5));

                    labelBounds.offsetTo(xx, labelBounds.height());
                }

                if (label.getParent() == null) {
                    this.addViewInLayout(label, -1, generateDefaultLayoutParams(), true);
                }

                UiHelper.layoutView(label, labelBounds);

                View marker = (View)tickViews.get(i);

                Rect markerRect = new Rect();

                if (this.renderMode == Orientation.Horizontal) {
                    // The tick sits at the right edge, level with its label's value position; in
                    // vertical mode it sits just above the bounds' top at the label's x position.
                    UiHelper.createRectF(bounds.right - 3, (float) (bounds.top + Math.rint(i * labelWidth)), 3, 1).round(markerRect);
                } else {
                    UiHelper.createRectF((float) Math.rint(i * labelWidth), bounds.top - 3, 1, 3).round(markerRect);
                }

                if (marker.getParent() == null) {
                    this.addViewInLayout(marker, -1, generateDefaultLayoutParams(), true);
                }

                UiHelper.layoutView(marker, markerRect);
            }
        }
    }

    public void setChartControl(XyChart value)
    {
        this.chartControl = value;
    }
}
