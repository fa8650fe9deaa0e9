/*
 * A list of XY charts that scrolls horizontally or vertically and acts as its own ListAdapter and
 * item-selection listener. It takes the item count and each chart view from a
 * ChartScrollViewDatasource, and reports selection changes to a ChartScrollViewDelegate. Each
 * child is measured to an equal share of the view along the scroll axis, but never smaller than
 * MIN_ITEM_SIZE dp. When the view border is large enough, items whose midpoint lies outside the
 * border are drawn as a rotated, shrunken bitmap. The datasource must be set before the list asks
 * for data, and the delegate before any item can be selected.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart;
import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class XyChartScrollView extends MultipleOrientationListView
        implements AdapterView.OnItemSelectedListener, ListAdapter {

    /** Minimum item size, in dip units */
    protected static final int MIN_ITEM_SIZE = 100;

    /** Minimum view border from which items crossing either border are drawn "flipped" */
    protected static final int FLIP_BORDER_THRESHOLD = 300;

    /**
     * Used by getCount and getItem with no null check, so it must be set before the list queries
     * its adapter.
     */
    private ChartScrollViewDatasource datasource;
    /**
     * Called from onItemSelected with no null check, so it must be set before the first selection.
     */
    private ChartScrollViewDelegate delegate;
    /**
     * Holds the observers registered through the ListAdapter methods; notifyDataSetChanged and
     * notifyDataSetInvalidated forward to them.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * Passed to the datasource as loadPreviousData on every getItem call.
     */
    private boolean showOldSeries = false;


    public XyChartScrollView(Context context) {
        super(context, null);

        // The view is its own adapter and selection listener, so the datasource and delegate are
        // supplied through the setters below rather than through a separate adapter object.
        setAdapter(this);
        setOnItemSelectedListener(this);

        setSelectorVisible(false);
        setContentOffsetBounds(MIN_ITEM_SIZE, 0, 0, 0);
    }


    @Override
    protected void addChildView(View child, int layoutId, int position) {
        // After the base class adds the child, the child is measured again with EXACTLY specs.
        // Along the scroll axis it gets the view size divided by the item count, but no less than
        // MIN_ITEM_SIZE dp. Across the axis it gets the full view size.
        super.addChildView(child, layoutId, position);
        int childMeasuredValue;
        int parentMeasuredValue;
        int specChild;
        int specParent;

        if (mAdapter != null) {
            int parentWidth = getWidth();
            // Example: with width 1000 px, 4 items and density 2, the share is 250 and the minimum
            // is 200, so childWidth is 250. With 8 items the share of 125 is raised to 200.
            int childWidth = Math.max(parentWidth / mAdapter.getCount(), UiHelper.dpToPxRounded(getContext(), MIN_ITEM_SIZE));
            int parentHeight = getHeight();
            int childHeight = Math.max(parentHeight / mAdapter.getCount(), UiHelper.dpToPxRounded(getContext(), MIN_ITEM_SIZE));

            if (getOrientation() == Orientation.Horizontal) {
                childMeasuredValue = childWidth;
                parentMeasuredValue = parentHeight;

                specChild = MeasureSpec.makeMeasureSpec(childMeasuredValue, MeasureSpec.EXACTLY);
                specParent = MeasureSpec.makeMeasureSpec(parentMeasuredValue, MeasureSpec.EXACTLY);

                child.measure(specChild, specParent);
            }
            else {
                parentMeasuredValue = parentWidth;
                childMeasuredValue = childHeight;

                specParent = MeasureSpec.makeMeasureSpec(parentMeasuredValue, MeasureSpec.EXACTLY);
                specChild = MeasureSpec.makeMeasureSpec(childMeasuredValue, MeasureSpec.EXACTLY);

                child.measure(specParent, specChild);
            }
        }
    }


    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Flipped drawing is tried only once the view border reaches FLIP_BORDER_THRESHOLD. Every
        // child must be a ContainerChartXY for the cast. When drawFlippedItem returns false, the
        // child is drawn the normal way.
        if (getViewBorder() >= FLIP_BORDER_THRESHOLD) {
            if (drawFlippedItem(canvas, (ContainerChartXY) child)) return true;
        }
        return super.drawChild(canvas, child, drawingTime);
    }


    /**
     * Returns true after drawing the item's cached bitmap in 3D when the item's midpoint on the
     * scroll axis lies before 0 or past getViewBorder(). Returns false, so the caller draws
     * normally, when the midpoint is inside that range or there is no drawing cache.
     */
    protected boolean drawFlippedItem(Canvas canvas, ContainerChartXY item) {
        RectF itemRect = UiHelper.createRectF(item.getLeft(), item.getTop(), item.getWidth(), item.getHeight());
        boolean cutPointBeforePast = false;
        boolean cutPointAfterFuture = false;
        float adjustetBorder = 0;
        float angleRadians = 0;

        if (getOrientation() == Orientation.Horizontal) {
            // Midpoint below 0 is the "past" side; midpoint beyond the border is the "future"
            // side.
            cutPointBeforePast = (itemRect.left + itemRect.width() * 0.5) < 0;
            cutPointAfterFuture = (itemRect.left + itemRect.width() * 0.5) > getViewBorder();
        } else {
            cutPointBeforePast = (itemRect.top + itemRect.height() * 0.5) < 0;
            cutPointAfterFuture = (itemRect.top + itemRect.height() * 0.5) > getViewBorder();
        }

        if (cutPointBeforePast || cutPointAfterFuture) {
            if (getOrientation() == Orientation.Horizontal) {
                if (cutPointBeforePast) {
                    adjustetBorder = (float) (itemRect.left + itemRect.width() * 0.5);
                }
                else {
                    adjustetBorder = (float) (itemRect.left + itemRect.width() * 0.5 - getViewBorder());
                }

                // The midpoint's overshoot past the crossed border, divided by 0.9 of the item
                // size, gives a ratio. The ratio is negative on the past side and positive on the
                // future side, so the two sides rotate in opposite directions.
                angleRadians = (float) (adjustetBorder / (itemRect.width() * 0.9));
            }
            else {
                if (cutPointBeforePast) {
                    adjustetBorder = (float) (itemRect.top + itemRect.height() * 0.5);
                }
                else {
                    adjustetBorder = (float) (itemRect.top + itemRect.height() * 0.5 - getViewBorder());
                }

                angleRadians = (float) (adjustetBorder / (itemRect.height() * 0.9));
            }

            // Example: width 200 and left -150 give midpoint -50. The ratio is -50/180, about
            // -0.278, which becomes about -0.218 rad (-12.5 degrees), with a scale of cos, about
            // 0.976. An overshoot of a full item size gives a ratio of about 1.11, or about 50
            // degrees.
            angleRadians *= Math.PI * 0.25;

            // Without a drawing cache nothing is drawn here, and the caller falls back to
            // super.drawChild.
            Bitmap bitmap = item.getDrawingCache();
            if (bitmap == null) return false;

            Camera camera = new Camera();
            Matrix matrix = new Matrix();

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            // The rotation is around Y for horizontal scrolling and around X for vertical
            // scrolling. It is wrapped in opposite z shifts of centerY, and camera save/restore
            // keeps those steps out of the camera's state.
            camera.save();
            camera.translate(0, 0, itemRect.centerY());
            if (getOrientation() == Orientation.Horizontal) {
                camera.rotateY(((float) Math.toDegrees(angleRadians)));
            }
            else {
                camera.rotateX(((float) Math.toDegrees(angleRadians)));
            }
            camera.translate(0, 0, -itemRect.centerY());
            camera.getMatrix(matrix);
            camera.restore();

            // The bitmap center is moved to the origin before the camera transform. Afterwards the
            // result is scaled by cos(angle) on both axes and moved back by the rect's offsets, so
            // items further past the border look narrower.
            matrix.preTranslate(-itemRect.centerX(), -itemRect.centerY());
            matrix.postScale((float) Math.cos(angleRadians), (float) Math.cos(angleRadians));
            matrix.postTranslate(itemRect.left + itemRect.centerX(), itemRect.top + itemRect.centerY());

            canvas.drawBitmap(bitmap, matrix, paint);
        }
        else
            return false;

        return true;
    }


    /**
     * Clears the previous-data flag, which also notifies the registered observers.
     */
    public void hideOldSeries() {
        setShowOldSeries(false);
    }


    /* ListAdapter members start here */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }


    /**
     * Child i is at adapter position getFirstVisiblePosition() + i. Only the child at the selected
     * position stays undimmed. Every other visible child loses its selection and fades to dimmed.
     */
    protected void updateSelectionState(XyChartScrollView pickerList) {
        for (int i = 0; i < this.getChildCount(); i++) {
            ContainerChartXY child = (ContainerChartXY) pickerList.getChildAt(i);

            if ((pickerList.getFirstVisiblePosition() + i) == getSelectedItemPosition()) {
                child.fadeDimmed(false, true);
            }
            else {
                child.applySelection(false, true);
                child.fadeDimmed(true, true);
            }
        }
    }


    /**
     * Removes dimming from every visible child; called before a deselection is reported to the
     * delegate.
     */
    protected void clearChildSelection(XyChartScrollView parentList) {
        for (int i = 0; i < this.getChildCount(); i++)
            ((ContainerChartXY) parentList.getChildAt(i)).fadeDimmed(false, true);
    }


    @Override
    protected int getChildSizeAt(View child, int position) {
        return super.getChildSizeAt(child, position);
    }


    /**
     * Notifies observers on every call, even when the value does not change.
     */
    public void setShowOldSeries(boolean val) {
        showOldSeries = val;
        this.notifyDataSetChanged();
    }


    public ChartScrollViewDatasource getChartScrollViewDatasource() {
        return datasource;
    }


    public ChartScrollViewDelegate getChartScrollViewDelegate() {
        return delegate;
    }


    /**
     * Throws a NullPointerException if no datasource has been set.
     */
    public int getCount() {
        return datasource.getItemCount(this);
    }


    /**
     * Drop-down rows use the same chart views as regular rows.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }


    /**
     * Asks the datasource for a chart on every call, passing the showOldSeries flag. It then sets
     * a minimum size of MIN_ITEM_SIZE dp along the current scroll axis only.
     */
    public Object getItem(int position) {
        ContainerChartXY chart = datasource.createItemView(this, position, showOldSeries);

        if (getOrientation() == Orientation.Horizontal) {
            chart.setMinimumWidth(UiHelper.dpToPxRounded(getContext(), MIN_ITEM_SIZE));
        }
        else {
            chart.setMinimumHeight(UiHelper.dpToPxRounded(getContext(), MIN_ITEM_SIZE));
        }

        return chart;
    }


    /**
     * The id is the position itself, which is why hasStableIds reports false.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * There is a single view type, matching getViewTypeCount, so any recycled view is a
     * ContainerChartXY.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Items are of class ContainerChartXY so: getView(...) returns ((ContainerChartXY)getItem(...)) */
    public View getView(int position, View convertView, ViewGroup parent) {
        // A chart is always built through getItem. When a view is recycled, only the old and
        // current series values are copied into it, and the recycled view is returned instead of
        // the new chart.
        ContainerChartXY itemView = (ContainerChartXY) getItem(position);
        View v = null;

        if (convertView != null) {
            ContainerChartXY item = (ContainerChartXY) convertView;
            item.setOldSeriesValues(itemView.getOldSeriesValues());
            item.updateSeries(itemView.getSeriesValues(), true);

            v = item;
        }
        else {
            v = itemView;
        }

        // -1 means nothing is selected. In that case the view's dimmed and selected states are
        // left as they were.
        if (getSelectedItemPosition() != -1) {
            ((ContainerChartXY) v).setDimmed(position != getSelectedItemPosition());
            ((ContainerChartXY) v).setSelected(position == getSelectedItemPosition());
        }

        return v;
    }


    public int getViewTypeCount() {
        return 1;
    }


    public boolean hasStableIds() {
        return false;
    }


    public boolean isEmpty() {
        return getCount() == 0;
    }


    public boolean isEnabled(int position) {
        return true;
    }


    public void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }


    public void notifyDataSetInvalidated() {
        dataSetObservable.notifyInvalidated();
    }


    /* AdapterView.onItemSelectedListener members start here */
    @Override
    public void onItemSelected(AdapterView adapterView, View view, int itemPosition, long itemId) {
        // A previous selection is always undimmed and reported to the delegate first. Choosing a
        // different item then selects it, dims the others and calls onItemSelect. Choosing the
        // same item again clears the selection to -1 without calling onItemSelect, so a second tap
        // acts as a toggle.
        int previouslySelectedPosition = getSelectedItemPosition();

        if (previouslySelectedPosition != -1) {
            clearChildSelection(this);
            delegate.onItemDeselect(this, previouslySelectedPosition);
        }

        if (itemPosition != previouslySelectedPosition) {
            // setSelection must come before updateSelectionState, which compares each child
            // against getSelectedItemPosition().
            setSelection(itemPosition);
            ((ContainerChartXY) view).applySelection(true, true);
            updateSelectionState(this);

            delegate.onItemSelect(this, itemPosition);
        }
        else {
            setSelection(-1);
            ((ContainerChartXY) view).applySelection(false, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
        // reserved
    }


    /* DataSetOberver members start here */
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }


    public void setChartScrollViewDatasource(ChartScrollViewDatasource datasource) {
        this.datasource = datasource;
    }


    public void setChartScrollViewDelegate(ChartScrollViewDelegate delegate) {
        this.delegate = delegate;
    }


    public void setRenderMode(CtrlContainerChart.Orientation orientation) {
        // Converts the chart control's orientation to the list orientation through their shared
        // numeric value.
        setOrientation(MultipleOrientationListView.Orientation.getByValue(orientation.value));
    }


    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }


    /* LIST_LIB members start here */
    @Override
    protected Rect createChildRect(View v) {
        Rect rect = super.createChildRect(v);

        if (getOrientation() == Orientation.Horizontal) {
            rect.union(rect.left + rect.width(), rect.top);
        }
        else {
            rect.union(rect.left, rect.top + rect.height());
        }

        return rect;
    }
}
