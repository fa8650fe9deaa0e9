/*
 * Compact list field whose rows open a swipe action. Rows are SwipeRowView instances that report
 * themselves as activeRow when touched; each setValue attaches a fresh SwipeGestureListener that
 * opens and closes rows, and onItemClick reads its flags to drop the click that ends a swipe. The
 * body stacks an optional header over the list in a FrameLayout.
 */
package com.brarolor.grid;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.fields.controls.SectionListView;
import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.RowGridView;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerCompactList;
import com.pelrizo.more.channel.javaandroid.fields.legacy.MaxHeightTarget;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

public class SwipeListField extends ContainerCompactList {
    public View activeRow;
    /**
     * Set by setValue, which must run before onItemClick reads it.
     */
    SwipeGestureListener gestureListener;

    // swipe-specific parameters
    private static final int swipeSize = 50;

    @Override
    protected AdapterView createListView() {
        return new SectionListView(getContext(), this);
    }

    @Override
    protected String getSwipeAction() {
        return getProperty("action.swipe");
    }

    @Override
    public RowGridView getRowStyle() {
        return new SwipeRowView(this, getContext());
    }

    /**
     * Half the action view's width and the least fling distance: 50 dp converted for the screen
     * density, e.g. 100 px at density 2.
     */
    public int getSwipeOffset() {
        return UiHelper.dpToPxInt(swipeSize, getContext());
    }

    @Override
    protected LinearLayout buildEmptyView() {
        int padding = UiHelper.dpToPxInt(10, context2);
        LinearLayout emptyView = super.buildEmptyView();
        emptyView.setPadding(padding, padding, padding, padding);
        return emptyView;
    }

    @Override
    protected Object createBody() {
        FrameLayout body = new FrameLayout(context2);

        LinearLayout compactListBody = (LinearLayout) super.createBody();
        // Index 0 keeps the list body beneath the header added next.
        body.addView(compactListBody, 0, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        // A missing showHeader property counts as true.
        if (ValueUtils.toBoolean(getRawProperty("showHeader"), true) && !headerHidden) {
            SectionListView listView = (SectionListView) this.listView;
            LinearLayout header = (LinearLayout) listView.inflateHeader(paddedPadding);
            body.addView(header, 1, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        return body;
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only a tap after no fling, with no row open, reaches the superclass; the flag is
        // re-enabled either way so the next tap counts.
        if (!gestureListener.isSwiped())
            if (gestureListener.isItemClickEnabled())
                super.onItemClick(parent, view, position, id);

        gestureListener.setItemClickEnabled(true);
    }

    @Override
    protected void onSetupExtra() {
        if (getAdapterView() instanceof SectionListView) {
            resizeToFit();
        }
    }

    @Override
    public void resizeToFit() {
        // Root fields and fields without a page keep their height.
        if (getPage() == null || isRoot())
            return;

        final int maxHeight = getMaxHeight();
        if (maxHeight > 0) {
            if (((MaxHeightTarget) getAdapterView()).getMaxHeight() != maxHeight) {
                DeviceUtils.runOnMainThread(new MaxHeightUpdater(this, maxHeight));
            }
        }
    }

    @Override public void setValue(Object value) {
        super.setValue(value);

        // A new listener per value also restores touch handling a row may have removed for lacking
        // action text.
        gestureListener = new SwipeGestureListener(this);
        getAdapterView().setOnTouchListener(gestureListener);
    }
}
