/*
 * Horizontal variant of SectionedListBase in which each cell shows only a 1dp position tag while
 * the item view itself floats in itemsContainer, placed first in a vertical body layout.
 * itemViews, positionTagViews and headerView are shared with HorizontalViewHolder, which fills
 * them, and HorizontalScrollListener, which positions them. The two lists are rebuilt empty in
 * onBeforeCreate, reset and detach. Selection and action indicators are switched off, and the
 * scroll listener is attached only for grouped lists.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.more.channel.javaandroid.LayoutResourceIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.util.List;

public abstract class HorizontalSectionList extends SectionedListBase {

    /**
     * Hides the inherited headerView field: StickyHeaderScrollListener uses the base one, the
     * horizontal classes this one; set to the first registered view, then swapped while scrolling.
     */
    View headerView;
    /**
     * Floating item views in registration order; index i matches positionTagViews at i.
     */
    List itemViews;
    List positionTagViews;
    /**
     * Holds the floating views; created in create() and kept GONE until updateViewsVisibility
     * shows it.
     */
    FrameLayout itemsContainer;

    private FrameLayout createItemsContainer() {
        return new FrameLayout(getContext());
    }

    /**
     * Opaque black in ARGB, used for the separator line, label text and position tags.
     */
    protected int defaultColor = 0xFF000000;

    /**
     * Wraps the header in a horizontal LinearLayout led by a 1dp full-height line; without
     * groupHeaderControl a text label is built here, otherwise the inherited control-based header
     * is appended.
     */
    @Override
    protected View createGroupHeader(com.pelrizo.java.util.Dictionary2 group) {

        LinearLayout layout = new LinearLayout(getContext());

        View vertical = new View(getContext());
        vertical.setBackgroundColor(defaultColor);
        layout.addView(vertical, UiHelper.dpToPxInt(1, getContext()), ViewGroup.LayoutParams.MATCH_PARENT);


        if(groupHeaderControl == null) {
            int padding = UiHelper.dpToPxInt(10, getContext());
            TextView view = new TextView(getContext());
            view.setTextColor(defaultColor);
            view.setPadding(padding, 0, padding, 0);

            String label = "";
            // Joins group values for keys 0, 1, ... until the first null value; values "A", "B"
            // then null give "A, B", and no first value gives an empty label.
            for (int i = 0; group.get(getStringPropertyOr("group.byAlias." + i, "key." + i)) != null; i++) {
                if (i > 0) {
                    label += ", ";
                }
                label += group.get(getStringPropertyOr("group.byAlias." + i, "key." + i));
            }
            view.setText(label);
            layout.addView(view);
        }
        else {
            layout.addView(super.createGroupHeader(group));
        }

        return layout;
    }

    /**
     * The lists are replaced by new empty ones, so setSelectedView registers every view anew.
     */
    @Override
    public void detach() {
        itemViews = new ArrayList();
        positionTagViews = new ArrayList();
        super.detach();
    }

    /**
     * Vertical, so itemsContainer, inserted at index 0 in create(), stacks above the other
     * children.
     */
    @Override
    protected Object createBody() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        itemViews = new ArrayList();
        positionTagViews = new ArrayList();
    }

    @Override
    public void onRefreshState() {

    }

    @Override
    public void reset() {
        itemViews = new ArrayList();
        positionTagViews = new ArrayList();
        super.reset();
    }

    @Override
    protected View createContentView() {
        return createRecyclerView();
    }

    /**
     * The base vertical RecyclerView is built only to detach it from any parent; a separately
     * inflated horizontal one is returned, so the base view's id, background and sticky-header
     * listener are not carried over.
     */
    @Override
    protected RecyclerView createRecyclerView() {
        RecyclerView recyclerView = super.createRecyclerView();
        if(recyclerView.getParent() != null) {
            ((ViewGroup)recyclerView.getParent()).removeView(recyclerView);
        }
        recyclerView = (RecyclerView)LayoutInflater.from(getContext()).inflate(LayoutResourceIds.recycleview_horizontal, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setBackgroundColor(getColorAttribute("backgroundColor", 0));
        if(grouped) {
            recyclerView.setOnScrollListener(new HorizontalScrollListener(this));
        }

        return recyclerView;
    }

    @Override
    protected boolean hasActionIndicator() {
        return false;
    }

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder() {
        return new HorizontalViewHolder(this);
    }


    /**
     * createLoadTrigger uses this, so load triggers in this list test the horizontal threshold.
     */
    protected HorizontalCellLayout createCellLayout() {
        return new HorizontalCellLayout(this, getContext());
    }

    @Override
    protected LoadTriggerBar createLoadTrigger() {
        return createCellLayout();
    }

    /**
     * Runs after the base create so getBodyView() exists; the container goes first in the body and
     * starts hidden.
     */
    @Override
    public void create() {
        super.create();
        itemsContainer = createItemsContainer();
        itemsContainer.setVisibility(View.GONE);

        ViewGroup group = (ViewGroup)getBodyView();
        group.addView(itemsContainer, 0);
    }


    @Override
    public boolean isScrollable() {
        return true;
    }


    /**
     * The floating item views follow the same visibility as the rest of the list.
     */
    @Override
    protected void updateViewsVisibility(boolean show) {
        super.updateViewsVisibility(show);

        if(show) {
            itemsContainer.setVisibility(View.VISIBLE);
        }
        else {
          itemsContainer.setVisibility(View.GONE);
        }
    }
}
