/*
 * Draws a ring-shaped pie chart as a FrameLayout that holds one PieSliceView per PieSliceValue,
 * with a centred title label and a footer label along the bottom. setItemValues passes a sequence
 * to updateItemValues, which creates, reuses or drops slice views but does not attach them.
 * onLayout then attaches any slice without a parent, gives each slice a start angle from the
 * running sum of the earlier values, and positions the slices, title and footer in that order.
 * Selection and highlight go straight to a slice view, and getSliceIndexAt maps a touch point back
 * to a slice index. itemValues and sliceViews stay index-aligned, so slice i shows value i.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

@SuppressLint("DrawAllocation")
public class PieChartView2
extends FrameLayout
{
	/**
	 * Created lazily by getFooterLabel and null until the first layout or the first call to that
	 * getter.
	 */
	private TextLabel footerLabel;

    /**
     * Values being shown, in slice order, and cast to PieSliceValue wherever they are read.
     */
    protected Sequence  itemValues    = new ArrayList();
    protected SpannableStringBuilder labelText;
    /**
     * Slice views, index-aligned with itemValues; a view joins the layout only when layoutSlices
     * finds it without a parent.
     */
    protected Sequence  sliceViews    = new ArrayList();
    protected String    seriesName;
    protected TextLabel titleLabel;

    public PieChartView2(Context context)
    {
        super(context);
        // The title is created here but attached to the layout only in layoutTitle.
        titleLabel = new TextLabel(context, "");
        titleLabel.setTextColor(ColorUtils.parseColor("#4D4D4D"));
        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
    }

    protected View createSliceView(PieSliceValue sliceValue)
    {
        return new PieSliceView(getContext(), sliceValue);
    }

    public void applyLabelText(SpannableStringBuilder labelText, boolean animate)
    {
        this.labelText = labelText;
        titleLabel.setText(labelText);
    }

    public void setSliceHighlighted(boolean highlighted, int index)
    {
        // An index at or past the slice count is ignored.
        if (index < sliceViews.count())
        {
            PieSliceView sliceView = (PieSliceView)sliceViews.get(index);
            sliceView.setHighlighted(highlighted);
        }
    }

    protected void applySliceSelection(boolean selected, int itemIndex, boolean animate)
    {
        // Repositions one slice at once instead of waiting for onLayout, using the same inset box
        // as layoutSlices, so the two must change together. setSelected has to run first because
        // getMidAnglePoint gives a non-zero offset only for a selected slice.
        if (itemIndex >= 0 && itemIndex < sliceViews.count())
        {
        	PieSliceView sliceView = (PieSliceView) sliceViews.get(itemIndex);
        	sliceView.setSelected(selected);
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            rect.inset(
            		(int) Math.max(88D, (double) rect.width() * 0.14999999999999999D),
            		(int) Math.max(88D, (double) rect.height() * 0.14999999999999999D)
            	);
            Point point = sliceView.getMidAnglePoint();
            rect.offset(point.x, point.y);
            UiHelper.layoutView(sliceView, rect);
        }
    }

    /**
     * Creates the footer on the first call and returns the same instance after that; layoutFooter
     * relies on this to make the footerLabel field non-null.
     */
    protected TextLabel getFooterLabel()
    {
        if (footerLabel == null)
        {
            footerLabel = new TextLabel(getContext(), "");
            footerLabel.setBackgroundColor(Color.TRANSPARENT);
            footerLabel.setTextColor(ColorUtils.parseColor("#4D4D4D"));
            footerLabel.setGravity(Gravity.CENTER);
            footerLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getMediumFontSize());
        }
        return footerLabel;
    }

    public boolean isAnimationEnabled()
    {
        return false;
    }

    /**
     * Replaces the value list and brings sliceViews in line with it: views at indices present in
     * both lists are reused with their new value, and extra values get new views. Views are only
     * created and removed here; attaching them happens in layoutSlices.
     */
    protected void updateItemValues(Sequence values, final boolean trimToPrevious)
    {
        itemValues = values;
        final int previousViewsCount = sliceViews.count();
        if (itemValues.count() > previousViewsCount)
        {
            // new views are appended for the values past the existing ones
            for (int i = 0; i < itemValues.count() - previousViewsCount; i++)
            {
                PieSliceValue sliceValue = (PieSliceValue)itemValues.get(previousViewsCount + i);
                View sliceView = createSliceView(sliceValue);
                sliceViews.add(sliceView);
            }
        }
        for (int i = 0; i < Math.min(previousViewsCount, itemValues.count()); i++)
        {
            PieSliceView sliceView = (PieSliceView)sliceViews.get(i);
            PieSliceValue sliceValue = (PieSliceValue)itemValues.get(i);
            sliceView.setValue(sliceValue);
        }

        // With trimToPrevious set, every view from index previousViewsCount onwards is removed,
        // including any appended above; otherwise views past the new value count go, so 5 views
        // and 3 values leave 3 views. Both loops run from the end so that removeAt does not shift
        // indices still to be visited.
        if (trimToPrevious)
            for (int i = sliceViews.count() - 1; i >= previousViewsCount; i--)
            {
                View sliceView = (View)sliceViews.get(i);
                removeViewInLayout(sliceView);
                sliceViews.removeAt(i);
            }
        else
            for (int i = sliceViews.count() - 1; i >= itemValues.count(); i--)
            {
                View sliceView = (View)sliceViews.get(i);
                removeViewInLayout(sliceView);
                sliceViews.removeAt(i);
            }

    }

    protected void selectSlice(boolean selected, int position)
    {
        applySliceSelection(selected, position, false);
    }

    /**
     * Converts the point from this view's coordinates into each slice's own by subtracting that
     * slice's left and top, then asks the slice whether the point lies in its angle range. The
     * slices share nearly the same box, so the angle test tells them apart. The first match wins,
     * so a point on a shared edge goes to the lower index, and -1 means no slice matched.
     */
    public int getSliceIndexAt(Point point)
    {
        for (int i = 0; i < sliceViews.count(); i++)
            if (((PieSliceView)sliceViews.get(i)).containsPoint(new Point(point.x - ((View)sliceViews.get(i)).getLeft(), point.y - ((View)sliceViews.get(i)).getTop())))
                return i;

        return -1;
    }

    public Sequence getItemValues()
    {
        return itemValues;
    }

    /**
     * Every slice gets the same inset box, shifted by its own selection offset.
     */
    protected void layoutSlices(Rect viewRect)
    {
        Rect rect = new Rect(viewRect);
        // The inset is the larger of 88 px and 15% of the side: a 400-px width (15% is 60) uses 88
        // and leaves a 224-px box, while 1000 px insets 150 and leaves 700.
        rect.inset(
        		(int) Math.max(88D, (double) viewRect.width() * 0.14999999999999999D),
        		(int) Math.max(88D, (double) viewRect.height() * 0.14999999999999999D)
        	);
        // each slice starts where the previous ones end, in radians
        float previousValuesSum = 0.0F;
        for (int i = 0; i < sliceViews.count(); i++)
        {
            PieSliceView sliceView = (PieSliceView)sliceViews.get(i);
            // The start angle must be set before getMidAnglePoint, which reads it for a selected
            // slice.
            sliceView.setStartAngle(previousValuesSum);
            Point point = sliceView.getMidAnglePoint();
            Rect offsetedRect = new Rect(rect);
            offsetedRect.offset(point.x, point.y);
            // New slices are attached at index 0, which FrameLayout draws first, so they sit
            // beneath the views already attached.
            if (sliceView.getParent() == null)
                addViewInLayout(sliceView, 0, generateDefaultLayoutParams());
            UiHelper.layoutView(sliceView, offsetedRect);
            sliceView.invalidate();
            // Reads itemValues by slice index, so itemValues needs at least as many entries as
            // sliceViews.
            PieSliceValue sliceValue = (PieSliceValue)itemValues.get(i);
            // The sweep is value * 2π / seriesTotal. A value of 25 with seriesTotal 100 gives π/2, so the
            // next slice starts a quarter turn later.
            previousValuesSum = (float)(previousValuesSum + sliceValue.getValue() * 3.1415926535897931D * 2D / sliceValue.getSeriesTotal());
        }

    }

    /**
     * The title box is inset twice from the full rect, first as the slices are and then by the
     * larger of 88 px and 10%. A 1000-px width loses 150 and then 100 px per side, leaving 500 px.
     * Below about 587 px both steps use 88, leaving the width minus 352.
     */
    protected void layoutTitle(Rect viewRect)
    {
        Rect rect = new Rect(viewRect);
        rect.inset(
        		(int) Math.max(88D, (double) viewRect.width() * 0.14999999999999999D),
        		(int) Math.max(88D, (double) viewRect.height() * 0.14999999999999999D)
        	);
        rect.inset(
        		(int) Math.max(88D, (double) viewRect.width() * 0.10000000000000001D),
        		(int) Math.max(88D, (double) viewRect.height() * 0.10000000000000001D)
        	);
        // Attached at index 0 after the slices, so on the first layout the title is drawn beneath
        // them.
        if (titleLabel.getParent() == null)
            addViewInLayout(titleLabel, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), true);
        // EXACTLY specs make the label take the inner box size whatever its text.
        titleLabel.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
        UiHelper.layoutView(titleLabel, rect);
        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        titleLabel.invalidate();
    }

    protected void layoutFooter(Rect viewRect)
    {
        // A spec of 0 is UNSPECIFIED, so this gives the label's natural height. The rect is then
        // shifted right by 10 and inset by 10, leaving a 20-px left margin and none on the right.
        // With width 500, height 600 and a measured height of 40, it ends at (20, 540, 500, 580),
        // 20 px above the bottom edge.
        getFooterLabel().measure(0, 0);
        int measuredHeight = getFooterLabel().getMeasuredHeight();
        Rect rect = new Rect(0, 0, viewRect.width(), measuredHeight);
        rect.offsetTo(10, viewRect.height() - rect.height() - 20);
        rect.inset(10, 0);
        // The field is read directly here; it is non-null because getFooterLabel ran above.
        if (footerLabel.getParent() == null)
            addViewInLayout(footerLabel, 0, generateDefaultLayoutParams());
        UiHelper.layoutView(footerLabel, rect);
    }

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    public PieSliceValue getItemValueAt(int position)
    {
        if (position >= 0 && position < itemValues.count())
        {
            return (PieSliceValue)itemValues.get(position);
        } else
        {
            return null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // On the first layout the slices are attached first, and then the title and footer each go
        // in at index 0, so the footer is drawn first, then the title, then the slices.
        Rect rect = new Rect(0, 0, right - left, bottom - top);
        layoutSlices(rect);
        layoutTitle(rect);
        layoutFooter(rect);
    }

    public void setAttributedLabelText(SpannableStringBuilder labelText)
    {
        applyLabelText(labelText, false);
    }

    public void setItemValues(Sequence itemValues)
    {
        // Runs without trimToPrevious, so the slice count ends equal to the value count.
        updateItemValues(itemValues, false);
    }

    public void setSeriesName(String seriesName)
    {
        this.seriesName = seriesName;
    }

}
